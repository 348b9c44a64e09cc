// Stand-in for Minecraft's ScreenRectangle (host program, not rebuilt): a rectangle on screen.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    /** The overlap of the two rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left), t = Math.max(top, other.top);
        int r = Math.min(left + width, other.left + other.width), b = Math.min(top + height, other.top + other.height);
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }
}
