// Stand-in for Minecraft's GameRenderState (host program, not rebuilt): this frame's window state.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
