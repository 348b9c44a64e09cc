// Stand-in for Minecraft's LinearLayout (host program, not rebuilt): places its children in a row or a column with spacing.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements Layout {
    private final boolean vertical;
    private final List<LayoutElement> children = new ArrayList<>();
    private final LayoutSettings settings = new LayoutSettings();
    private int spacing;
    private int x;
    private int y;

    private LinearLayout(boolean vertical) {
        this.vertical = vertical;
    }

    public static LinearLayout vertical() {
        return new LinearLayout(true);
    }

    public static LinearLayout horizontal() {
        return new LinearLayout(false);
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public LayoutSettings defaultCellSetting() {
        return settings;
    }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override
    public void arrangeElements() {
        int offset = 0;
        for (LayoutElement child : children) {
            if (vertical) {
                child.setX(settings.centerHorizontally ? x + (getWidth() - child.getWidth()) / 2 : x);
                child.setY(y + offset);
                offset += child.getHeight() + spacing;
            } else {
                child.setX(x + offset);
                child.setY(y);
                offset += child.getWidth() + spacing;
            }
            if (child instanceof Layout layout) layout.arrangeElements();
        }
    }

    @Override
    public void setX(int x) {
        // Only the stored x changes here, as with setY, and children move at the next
        // arrangeElements. The game's layouts shift their children by the change in position at
        // once.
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
        int along = children.stream().mapToInt(LayoutElement::getWidth).sum() + spacing * Math.max(0, children.size() - 1);
        return vertical ? children.stream().mapToInt(LayoutElement::getWidth).max().orElse(0) : along;
    }

    @Override
    public int getHeight() {
        int along = children.stream().mapToInt(LayoutElement::getHeight).sum() + spacing * Math.max(0, children.size() - 1);
        return vertical ? along : children.stream().mapToInt(LayoutElement::getHeight).max().orElse(0);
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(child -> child.visitWidgets(visitor));
    }
}
