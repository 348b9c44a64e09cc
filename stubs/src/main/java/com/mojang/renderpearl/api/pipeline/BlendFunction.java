// Stand-in for RenderPearl's BlendFunction (renderer, not rebuilt): the blend modes this project names.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
