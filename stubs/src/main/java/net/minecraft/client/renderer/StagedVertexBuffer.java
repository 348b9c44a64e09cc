// Stand-in for Minecraft's StagedVertexBuffer (host program, not rebuilt): no GPU memory.
package net.minecraft.client.renderer;

public class StagedVertexBuffer {
    public void endFrame() {
    }
}
