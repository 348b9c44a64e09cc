// Stand-in for Minecraft's LayoutElement (host program, not rebuilt): something with a position and a size that a layout places.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public interface LayoutElement {
    void setX(int x);

    void setY(int y);

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void visitWidgets(Consumer<AbstractWidget> visitor);

    default void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }
}
