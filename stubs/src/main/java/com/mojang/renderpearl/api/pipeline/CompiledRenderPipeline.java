// Stand-in for RenderPearl's CompiledRenderPipeline (renderer, not rebuilt): a pipeline ready to draw with.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
