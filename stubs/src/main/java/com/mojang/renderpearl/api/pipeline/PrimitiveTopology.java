// Stand-in for RenderPearl's PrimitiveTopology (renderer, not rebuilt): the topologies this project names.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES
}
