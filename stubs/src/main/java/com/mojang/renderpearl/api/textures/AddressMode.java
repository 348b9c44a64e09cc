// Stand-in for RenderPearl's AddressMode (renderer, not rebuilt): the sampler address modes this project names.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    CLAMP_TO_EDGE
}
