// Stand-in for RenderPearl's FilterMode (renderer, not rebuilt): texture filters this project names.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
