// Stand-in for Minecraft's PlayerSkin (host program, not rebuilt): a player's body, cape and elytra textures and model.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset body, ClientAsset cape, ClientAsset elytra, PlayerModelType model) {
    public static PlayerSkin insecure(ClientAsset body, ClientAsset cape, ClientAsset elytra, PlayerModelType model) {
        return new PlayerSkin(body, cape, elytra, model);
    }
}
