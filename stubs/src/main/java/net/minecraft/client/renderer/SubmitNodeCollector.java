// Stand-in for Minecraft's SubmitNodeCollector (host program, not rebuilt): takes what a frame draws; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;

public class SubmitNodeCollector {
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    public void submitText(PoseStack poseStack, float x, float y, Component text, int backgroundColor) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
