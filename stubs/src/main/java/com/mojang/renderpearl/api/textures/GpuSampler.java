// Stand-in for RenderPearl's GpuSampler (GPU device, not rebuilt): a sampler with its filter.
package com.mojang.renderpearl.api.textures;

public class GpuSampler {
    public final FilterMode filter;

    public GpuSampler(FilterMode filter) {
        this.filter = filter;
    }

    public void close() {
    }
}
