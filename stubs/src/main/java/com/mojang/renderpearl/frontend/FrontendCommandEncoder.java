// Stand-in for RenderPearl's FrontendCommandEncoder (GPU device, not rebuilt): tracks whether a render pass is open.
package com.mojang.renderpearl.frontend;

import com.mojang.renderpearl.api.commands.CommandEncoder;

public class FrontendCommandEncoder extends CommandEncoder {
    private boolean isInRenderPass;

    private void submitRenderPass() {
        isInRenderPass = false;
    }
}
