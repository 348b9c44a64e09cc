// Stand-in for RenderPearl's ColorTargetState (renderer, not rebuilt): how a pipeline blends into its target.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
