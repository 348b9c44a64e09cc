/*
 * Copies the pixels of a captured frame's byte buffer one at a time into a new ARGB image of the
 * same width and height.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public class PicUtils {
    /**
     * 把读回的RGBA像素转成图片. GPU读回的第一行是画面最下面一行, 所以上下翻转.
     */
    public static BufferedImage heapBufferToBufferedImage(ScreenshotUtils.CapturedFrame frame) {
        BufferedImage image = new BufferedImage(frame.width(), frame.height(), BufferedImage.TYPE_INT_ARGB);
        ByteBuffer data = frame.data();
        for (int y = 0; y < frame.height(); y++) {
            for (int x = 0; x < frame.width(); x++) {
                int i = (y * frame.width() + x) * frame.blockSize();
                // Each byte is masked with 0xFF so channel values above 127 do not sign-extend
                // into the neighbouring channels when shifted together.
                int r = data.get(i) & 0xFF, g = data.get(i + 1) & 0xFF, b = data.get(i + 2) & 0xFF, a = data.get(i + 3) & 0xFF;
                image.setRGB(x, frame.height() - 1 - y, a << 24 | r << 16 | g << 8 | b);
            }
        }
        return image;
    }
}
