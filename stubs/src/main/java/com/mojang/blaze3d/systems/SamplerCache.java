// Stand-in for Blaze3D's sampler cache (renderer, not rebuilt): makes samplers with the filter asked for.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(filter);
    }
}
