// Stand-in for RenderPearl's GpuTextureView (GPU device, not rebuilt): a view of one texture.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView {
    public final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
