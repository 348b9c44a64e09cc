// Stand-in for Blaze3D's NativeImage (renderer, not rebuilt): a decoded PNG's size.
package com.mojang.blaze3d.platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class NativeImage {
    public final int width;
    public final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public NativeImage(int width, int height, boolean useCalloc) {
        this(width, height);
    }

    /**
     * Pixels are not stored in this stub, unlike Blaze3D's NativeImage, which writes the colour
     * into its native buffer.
     */
    public void setPixel(int x, int y, int color) {
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("not an image");
        return new NativeImage(image.getWidth(), image.getHeight());
    }
}
