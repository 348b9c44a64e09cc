// Stand-in for RenderPearl's GpuBufferSlice (GPU device, not rebuilt): a range of a buffer.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer) {
    public static class MappedView implements AutoCloseable {
        private final ByteBuffer data;

        public MappedView(ByteBuffer data) {
            this.data = data;
        }

        public ByteBuffer data() {
            return data;
        }

        @Override
        public void close() {
        }
    }
}
