// Stand-in for Minecraft's SpacerElement (host program, not rebuilt): empty room in a layout.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class SpacerElement implements LayoutElement {
    private int x;
    private int y;
    private final int width;
    private final int height;

    public SpacerElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
    }
}
