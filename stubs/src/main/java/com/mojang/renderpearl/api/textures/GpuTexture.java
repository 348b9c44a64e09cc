// Stand-in for RenderPearl's GpuTexture (GPU device, not rebuilt): a texture's label, format and size.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture {
    public final String label;
    public final GpuFormat format;
    public final int width;
    public final int height;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public void close() {
    }
}
