// Stand-in for Blaze3D's RenderTarget (renderer, not rebuilt): a framebuffer's size and colour texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    public int width;
    public int height;
    private final GpuTexture colorTexture;
    private final GpuTextureView colorTextureView;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = RenderSystem.getDevice().createTexture("color", 0, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        colorTextureView = RenderSystem.getDevice().createTextureView(colorTexture);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }
}
