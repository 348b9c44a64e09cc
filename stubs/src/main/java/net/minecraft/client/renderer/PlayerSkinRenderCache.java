// Stand-in for Minecraft's PlayerSkinRenderCache (host program, not rebuilt): no skin is ever downloaded, so every lookup finds nothing.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache {
    public CompletableFuture<Optional<RenderInfo>> lookup(ResolvableProfile profile) {
        return CompletableFuture.completedFuture(Optional.empty());
    }

    public record RenderInfo(PlayerSkin playerSkin) {
    }
}
