// Stand-in for RenderPearl's GpuFormat (renderer, not rebuilt): texture formats this project names.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM;

    /** Bytes per pixel. */
    public int blockSize() {
        return 4;
    }
}
