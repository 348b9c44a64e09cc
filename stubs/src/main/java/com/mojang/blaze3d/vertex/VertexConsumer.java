// Stand-in for Minecraft's VertexConsumer (host program, not rebuilt): where a draw writes its vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    default VertexConsumer addVertexWith2DPose(org.joml.Matrix3x2f pose, float x, float y) {
        return this;
    }

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setLight(int light);
}
