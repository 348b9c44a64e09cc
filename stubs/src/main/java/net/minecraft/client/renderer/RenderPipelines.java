// Stand-in for Minecraft's RenderPipelines (host program, not rebuilt): the pipelines this project names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline GUI = new com.mojang.renderpearl.api.pipeline.RenderPipeline(net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui"));

    /** Registers a pipeline that may fail to compile; the stand-in keeps nothing. */
    public static com.mojang.renderpearl.api.pipeline.RenderPipeline registerOptional(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline) {
        return pipeline;
    }
}
