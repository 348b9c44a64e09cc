// Stand-in for Minecraft's MouseButtonEvent (host program, not rebuilt): a mouse click.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }
}
