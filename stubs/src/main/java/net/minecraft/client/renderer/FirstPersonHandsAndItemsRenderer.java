// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (host program, not rebuilt): places the held item; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public class FirstPersonHandsAndItemsRenderer {
    public void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equippedProgress) {
    }

    public void applyItemArmAttackTransform(PoseStack poseStack, HumanoidArm arm, float swingProgress) {
    }
}
