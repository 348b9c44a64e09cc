// Stand-in for Minecraft's ObjectSelectionList (host program, not rebuilt): a scrolling list of rows, one of them selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        entry.list = this;
        children.add(entry);
        return children.size() - 1;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public E getSelected() {
        return selected;
    }

    public int getRowWidth() {
        return 220;
    }

    protected int scrollBarX() {
        return getX() + getWidth() - 6;
    }

    /** Lets each row draw its content. */
    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Every row is drawn, with no clipping to the list's bounds, which the game's list
        // applies.
        for (E entry : children) {
            entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        ObjectSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component getNarration();

        public int getY() {
            // Rows never scroll here: a row's top is the list y + 4 + index × item height. For
            // example, the third row of a list at y 30 with item height 20 sits at 30 + 4 + 40 =
            // 74. The game shifts rows by its scroll amount.
            return list.getY() + 4 + list.children.indexOf(this) * list.itemHeight;
        }

        public int getContentX() {
            return list.getX() + (list.getWidth() - list.getRowWidth()) / 2;
        }

        public int getContentY() {
            return getY();
        }

        public int getContentWidth() {
            return list.getRowWidth();
        }

        public int getContentHeight() {
            return list.itemHeight - 4;
        }

        public int getContentXMiddle() {
            return getContentX() + getContentWidth() / 2;
        }

        public int getContentRight() {
            return getContentX() + getContentWidth();
        }

        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= getContentX() && mouseY >= getY() && mouseX < getContentRight() && mouseY < getY() + getContentHeight();
        }
    }
}
