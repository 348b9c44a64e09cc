// Stand-in for RenderPearl's GpuBuffer (GPU device, not rebuilt): a buffer held in plain memory.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
    public final ByteBuffer data;
    public boolean closed;

    public GpuBuffer(long size) {
        data = ByteBuffer.allocate((int) size);
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        return new GpuBufferSlice.MappedView(data.duplicate().clear());
    }

    public void close() {
        closed = true;
    }
}
