/*
 * Applies the fireOverlay setting by wrapping submitFire. Mode 2 skips the overlay entirely, mode
 * 1 draws it shifted down by 0.24 units, and any other value draws it unchanged.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

@Mixin(ScreenEffectRenderer.class)
public class MixinFireOverlaySettings {

    @WrapMethod(method = "submitFire")
    private static void skydiao$submitFire(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, TextureAtlasSprite sprite, Operation<Void> original) {
        int mode = ConfigManager.fireOverlay.getValue();
        if (mode == 2) {
            return;
        }

        // The push and pop bracket the call, so the shift applies only to this overlay and the
        // caller gets its pose stack back as it was.
        poseStack.pushPose();
        if (mode == 1) {
            poseStack.translate(0.0F, -0.24F, 0.0F);
        }
        original.call(poseStack, submitNodeCollector, sprite);
        poseStack.popPose();
    }

}
