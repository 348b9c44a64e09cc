// Stand-in for RenderPearl's GpuDevice (GPU device, not rebuilt): creates plain texture objects; draws nothing.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class GpuDevice {
    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int depth, int mipLevels) {
        // Usage, depth and mip levels are ignored.
        return new GpuTexture(label, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public com.mojang.renderpearl.api.textures.GpuSampler createSampler(com.mojang.renderpearl.api.textures.AddressMode u, com.mojang.renderpearl.api.textures.AddressMode v, com.mojang.renderpearl.api.textures.FilterMode min, com.mojang.renderpearl.api.textures.FilterMode mag, int maxAnisotropy, java.util.OptionalDouble maxLod) {
        // Keeps only the min filter; the other sampler settings are ignored.
        return new com.mojang.renderpearl.api.textures.GpuSampler(min);
    }

    public com.mojang.renderpearl.api.buffers.GpuBuffer createBuffer(java.util.function.Supplier<String> label, int usage, long size) {
        return new com.mojang.renderpearl.api.buffers.GpuBuffer(size);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
