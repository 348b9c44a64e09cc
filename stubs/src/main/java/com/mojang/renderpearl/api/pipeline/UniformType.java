// Stand-in for RenderPearl's UniformType (renderer, not rebuilt): the uniform kinds this project names.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    COMBINED_IMAGE_SAMPLER,
    UNIFORM_BUFFER
}
