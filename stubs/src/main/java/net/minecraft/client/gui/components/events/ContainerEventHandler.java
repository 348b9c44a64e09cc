// Stand-in for Minecraft's ContainerEventHandler (host program, not rebuilt): hands input on to the child under the mouse or in focus.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : children()) {
            // If this child declines the click, later children under the mouse still get it, and
            // any button starts a drag. The game offers the click only to the first child under
            // the mouse and starts dragging only on the left button.
            if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseReleased(MouseButtonEvent event) {
        setDragging(false);
        return getFocused() != null && getFocused().mouseReleased(event);
    }

    @Override
    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return getFocused() != null && isDragging() && getFocused().mouseDragged(event, dragX, dragY);
    }

    @Override
    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    default boolean keyPressed(KeyEvent event) {
        return getFocused() != null && getFocused().keyPressed(event);
    }

    @Override
    default boolean keyReleased(KeyEvent event) {
        return getFocused() != null && getFocused().keyReleased(event);
    }

    @Override
    default boolean charTyped(CharacterEvent event) {
        return getFocused() != null && getFocused().charTyped(event);
    }

    @Override
    default boolean isFocused() {
        return getFocused() != null;
    }

    @Override
    default void setFocused(boolean focused) {
        if (!focused) setFocused(null);
    }
}
