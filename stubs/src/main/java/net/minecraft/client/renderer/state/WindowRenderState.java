// Stand-in for Minecraft's WindowRenderState (host program, not rebuilt): the window size and GUI scale this frame.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public int guiScale = 4;
    public int width = 1920;
    public int height = 1080;
}
