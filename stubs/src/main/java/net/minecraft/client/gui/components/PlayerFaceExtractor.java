// Stand-in for Minecraft's PlayerFaceExtractor (host program, not rebuilt): drawing a player's face draws nothing here.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
    }
}
