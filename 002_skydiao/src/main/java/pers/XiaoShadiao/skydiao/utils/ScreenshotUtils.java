/*
 * Copies a render target's color texture into heap memory and hands it to a callback as a
 * CapturedFrame, which PicUtils can turn into a BufferedImage. Each call creates its own GPU
 * buffer and closes it inside the copy callback, so the caller only ever holds the heap copy.
 */
package pers.XiaoShadiao.skydiao.utils;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

public class ScreenshotUtils {
    /**
     * blockSize is bytes per pixel of the texture format, so data holds width*height*blockSize
     * bytes, e.g. 1920x1080 at 4 gives 8294400.
     */
    public record CapturedFrame(ByteBuffer data, int width, int height, int blockSize) {
        public BufferedImage toBufferedImage() {
            return PicUtils.heapBufferToBufferedImage(this);
        }
    }

    public static void captureFramebuffer(RenderTarget framebuffer, Consumer<CapturedFrame> callback) {
        final int width = framebuffer.width;
        final int height = framebuffer.height;
        GpuTexture pearlColorTexture = framebuffer.getColorTexture();
        if (pearlColorTexture == null) {
            throw new IllegalStateException("Tried to capture screenshot of an incomplete framebuffer");
        }
        int blockSize = pearlColorTexture.getFormat().blockSize();

        // The long cast keeps that size product from overflowing int on large targets.
        GpuBuffer pearlBuffer = RenderSystem.getDevice().createBuffer(() -> "Screenshot buffer", 9, (long) width * height * blockSize);


        RenderSystem.getDevice().createCommandEncoder().copyTextureToBuffer(pearlColorTexture, pearlBuffer, 0, () -> {
            ByteBuffer byteBuffer;
            try (GpuBufferSlice.MappedView view = pearlBuffer.map(true, false)) {
                ByteBuffer mappedData = view.data();
                // The mapped view is unusable after it closes, so its bytes are copied into a heap
                // buffer with the same byte order. flip then resets the position to 0 so consumers
                // read from the start.
                byteBuffer = ByteBuffer.allocate(mappedData.remaining());
                byteBuffer.order(mappedData.order());
                byteBuffer.put(mappedData);
                byteBuffer.flip();
            } finally {
                // Closing in finally frees the GPU buffer even when mapping or copying throws; in
                // that case the callback is never reached.
                pearlBuffer.close();
            }

            // This runs only from the copy's completion callback, so the frame may not be ready
            // when captureFramebuffer returns.
            callback.accept(new CapturedFrame(byteBuffer, width, height, blockSize));
        }, 0);
    }
}
