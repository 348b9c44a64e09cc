// Stand-in for RenderPearl's FrontendRenderPass (GPU device, not rebuilt): a render pass; draws nothing.
package com.mojang.renderpearl.frontend;

import com.mojang.renderpearl.backend.api.RenderPassBackend;

public class FrontendRenderPass {
    private final RenderPassBackend backend = new RenderPassBackend();
    private int pushedDebugGroups;

    public void enableScissor(int left, int top, int width, int height) {
        if (width < 0 || height < 0) throw new IllegalArgumentException("negative scissor size");
    }

    public void close() {
    }
}
