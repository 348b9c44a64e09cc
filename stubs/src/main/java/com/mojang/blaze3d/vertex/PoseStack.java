// Stand-in for Minecraft's PoseStack (host program, not rebuilt): a stack of transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

import com.mojang.math.Axis;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    /** True when only the base pose is left. */
    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        last().pose().rotate((float) Math.toRadians(degrees), axis.x, axis.y, axis.z);
    }

    /**
     * Holds only the position matrix; Minecraft's Pose also keeps a normal matrix.
     */
    public static class Pose {
        private final Matrix4f pose;

        public Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
