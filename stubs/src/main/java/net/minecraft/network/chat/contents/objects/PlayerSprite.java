// Stand-in for Minecraft's PlayerSprite (host program, not rebuilt): a player's head drawn inside a text line.
package net.minecraft.network.chat.contents.objects;

import net.minecraft.world.item.component.ResolvableProfile;

public record PlayerSprite(ResolvableProfile player, boolean hat) implements ObjectInfo {
    @Override
    public String description() {
        return "[" + player.partialProfile().name() + " head]";
    }
}
