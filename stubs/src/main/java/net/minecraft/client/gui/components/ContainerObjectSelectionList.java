// Stand-in for Minecraft's ContainerObjectSelectionList (host program, not rebuilt): a scrolling list of rows, each row holding widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void removeEntry(E entry) {
        children.remove(entry);
    }

    protected void sort(Comparator<E> comparator) {
        children.sort(comparator);
    }

    public int getRowWidth() {
        return 220;
    }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        setWidth(width);
        setHeight(layout.getContentHeight());
        setY(layout.getHeaderHeight());
    }

    /** Places each row under the one before and lets it draw its content. */
    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Rows are placed with no scroll offset and no clipping, so rows beyond the list's height
        // still draw below it; Minecraft's list shifts rows by its scroll amount and clips them to
        // its area.
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.x = getX() + (getWidth() - getRowWidth()) / 2;
            entry.y = getY() + 4 + i * itemHeight;
            entry.width = getRowWidth();
            entry.height = itemHeight - 4;
            entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener focused) {
        this.focused = focused;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isFocused() {
        return ContainerEventHandler.super.isFocused();
    }

    @Override
    public void setFocused(boolean focused) {
        ContainerEventHandler.super.setFocused(focused);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        return ContainerEventHandler.super.mouseClicked(event, doubleClick);
    }

    public abstract static class Entry<E extends Entry<E>> implements ContainerEventHandler {
        int x;
        int y;
        int width;
        int height;
        private GuiEventListener focused;
        private boolean dragging;

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getContentX() {
            return x;
        }

        public int getContentY() {
            return y;
        }

        public int getContentWidth() {
            return width;
        }

        public int getContentHeight() {
            return height;
        }

        public int getContentRight() {
            return x + width;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public GuiEventListener getFocused() {
            return focused;
        }

        @Override
        public void setFocused(GuiEventListener focused) {
            this.focused = focused;
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }

        @Override
        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }
    }
}
