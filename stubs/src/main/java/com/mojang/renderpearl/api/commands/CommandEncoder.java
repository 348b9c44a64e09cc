// Stand-in for RenderPearl's CommandEncoder (GPU device, not rebuilt): GPU commands do nothing.
package com.mojang.renderpearl.api.commands;

import java.nio.ByteBuffer;

import com.mojang.renderpearl.api.textures.GpuTexture;

public class CommandEncoder {
    public RenderPass createRenderPass(java.util.function.Supplier<String> label, com.mojang.renderpearl.api.textures.GpuTextureView target, java.util.Optional<?> clearColor) {
        return new RenderPass();
    }

    public void writeToBuffer(com.mojang.renderpearl.api.buffers.GpuBufferSlice slice, ByteBuffer data) {
    }

    /** The copy finishes at once; the stand-in textures hold no pixels, so the buffer keeps what it holds. */
    public void copyTextureToBuffer(GpuTexture texture, com.mojang.renderpearl.api.buffers.GpuBuffer buffer, long offset, Runnable callback, int mipLevel) {
        callback.run();
    }

    public void submit() {
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mipLevel, int depth, int x, int y, int width, int height) {
    }
}
