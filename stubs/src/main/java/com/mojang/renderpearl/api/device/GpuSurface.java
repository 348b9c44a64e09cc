// Stand-in for RenderPearl's GpuSurface (window surface, not rebuilt): whether a frame is acquired; shows nothing.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class GpuSurface {
    public boolean acquired;

    public boolean isAcquired() {
        return acquired;
    }

    public void blitFromTexture(CommandEncoder encoder, GpuTextureView view) {
    }

    public void present() {
        acquired = false;
    }
}
