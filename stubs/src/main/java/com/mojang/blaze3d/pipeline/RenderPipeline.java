// Stand-in for Minecraft's RenderPipeline (host program, not rebuilt): a named drawing pipeline, no GPU state.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
