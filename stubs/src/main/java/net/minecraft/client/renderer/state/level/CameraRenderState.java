// Stand-in for Minecraft's CameraRenderState (host program, not rebuilt): where the camera is this frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
