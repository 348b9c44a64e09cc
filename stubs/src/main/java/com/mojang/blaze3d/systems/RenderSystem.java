// Stand-in for Blaze3D's RenderSystem (renderer, not rebuilt): hands out the GPU device and the sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

public class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    private static final org.joml.Matrix4fStack MODEL_VIEW_STACK = new org.joml.Matrix4fStack(16);

    public static org.joml.Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline getCompiledPipeline(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return new com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline(pipeline);
    }

    public static com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline getCompiledPipelineNullable(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return null;
    }

    public static void disableScissorForRenderTypeDraws() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
