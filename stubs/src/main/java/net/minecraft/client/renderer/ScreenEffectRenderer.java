// Stand-in for Minecraft's ScreenEffectRenderer (host program, not rebuilt): screen overlays such as fire; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class ScreenEffectRenderer {
    public static void submitFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite) {
    }
}
