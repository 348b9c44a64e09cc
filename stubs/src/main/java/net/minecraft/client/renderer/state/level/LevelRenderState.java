// Stand-in for Minecraft's level render state (host program, not rebuilt): the frame's partial tick and camera.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public float worldPartialTicks;
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
