// Stand-in for Minecraft's GameRenderer (host program, not rebuilt): its render targets and state; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
    private final GuiRenderer guiRenderer = new GuiRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(1920, 1080);
    private final GameRenderState gameRenderState = new GameRenderState();

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /**
     * Empty here; the game tilts the view when the camera entity is hurt.
     */
    public void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
    }

    public void close() {
    }
}
