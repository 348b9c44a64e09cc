/*
 * Moves the right-hand item in first person by configurable offsets. After the arm transform it
 * translates by handOffset X/Y/Z. Around the attack transform it translates by
 * handSwingPointOffset before the swing and by the negated offset afterwards, so the swing turns
 * about the shifted point.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public class MixinHandAnimation {

    @Inject(method = "applyItemArmTransform", at = @At("RETURN"))
    private void applyCustomItemArmTransform(PoseStack poseStack, HumanoidArm side, float equippedProgress, CallbackInfo ci) {
        // Only the right arm is adjusted, and left-hand items keep the vanilla position.
        if(HumanoidArm.RIGHT == side) {
            poseStack.translate(ConfigManager.handOffsetX.getValue(),ConfigManager.handOffsetY.getValue(),ConfigManager.handOffsetZ.getValue());
        }
    }

    @Inject(method = "applyItemArmAttackTransform",at = @At("HEAD"))
    private void applyCustomItemArmAttackTransform(PoseStack poseStack, HumanoidArm side, float swingProgress, CallbackInfo ci) {
        if(HumanoidArm.RIGHT == side) {
            poseStack.translate(
                    ConfigManager.handSwingPointOffsetX.getValue(),
                    ConfigManager.handSwingPointOffsetY.getValue(),
                    ConfigManager.handSwingPointOffsetZ.getValue()
            );
        }
    }
    @Inject(method = "applyItemArmAttackTransform",at = @At("RETURN"))
    private void pivotEnd(PoseStack poseStack, HumanoidArm side, float swingProgress, CallbackInfo ci) {
        // Must undo the HEAD translation with the same three values. For example, with offset (0,
        // 0.1, 0) the stack moves up 0.1 before the swing and back down 0.1 after it, so a swing
        // with no rotation leaves the item where it was.
        if(side == HumanoidArm.RIGHT) {
            poseStack.translate(
                    -ConfigManager.handSwingPointOffsetX.getValue(),
                    -ConfigManager.handSwingPointOffsetY.getValue(),
                    -ConfigManager.handSwingPointOffsetZ.getValue()
            );
        }
    }
}
