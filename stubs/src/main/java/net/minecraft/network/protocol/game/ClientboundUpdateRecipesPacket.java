// Stand-in for Minecraft's ClientboundUpdateRecipesPacket (host program, not rebuilt): the server's recipe sync.
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.world.item.crafting.SelectableRecipe;

public record ClientboundUpdateRecipesPacket(Map<?, ?> itemSets, SelectableRecipe.SingleInputSet stonecutterRecipes) {
}
