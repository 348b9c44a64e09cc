// Stand-in for Minecraft's FrameLayout (host program, not rebuilt): centres an element in a rectangle.
package net.minecraft.client.gui.layouts;

public class FrameLayout {
    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {
        element.setX(x + (width - element.getWidth()) / 2);
        element.setY(y + (height - element.getHeight()) / 2);
        if (element instanceof Layout layout) layout.arrangeElements();
    }
}
