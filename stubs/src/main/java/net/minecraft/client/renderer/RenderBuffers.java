// Stand-in for Minecraft's RenderBuffers (host program, not rebuilt): no GPU memory.
package net.minecraft.client.renderer;

public class RenderBuffers {
    public void endFrame() {
    }
}
