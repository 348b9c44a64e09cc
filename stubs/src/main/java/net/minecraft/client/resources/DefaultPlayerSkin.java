// Stand-in for Minecraft's DefaultPlayerSkin (host program, not rebuilt).
package net.minecraft.client.resources;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.parse("entity/player/wide/steve")), null, null, PlayerModelType.WIDE);

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }

    /** The stand-in has one default skin for every player. */
    public static PlayerSkin get(java.util.UUID uuid) {
        return DEFAULT;
    }
}
