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

    private static final java.util.Map<com.mojang.renderpearl.api.pipeline.RenderPipeline, com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline> COMPILED = new java.util.HashMap<>();

    /** Each pipeline is compiled once and the same compiled pipeline handed out after. */
    public static com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline getCompiledPipeline(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline::new);
    }

    /** Null when a pipeline fails to compile; none fails here. */
    public static com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline getCompiledPipelineNullable(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return getCompiledPipeline(pipeline);
    }

    public static void disableScissorForRenderTypeDraws() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
