// Stand-in for RenderPearl's RenderPass (GPU device, not rebuilt): draws nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    public void setPipeline(CompiledRenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void setUniform(String name, GpuBuffer buffer) {
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
    }

    @Override
    public void close() {
    }
}
