// Stand-in for REI's Widgets (not served here): creates the widgets a recipe view is built from.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.compat.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Widgets {
    public static Widget createRecipeBase(Rectangle bounds) {
        return new Panel(bounds);
    }

    public static Slot createSlot(Point point) {
        return new Slot(point);
    }

    public static Widget createArrow(Point point) {
        return new Arrow(point);
    }

    public static Label createLabel(Point point, Component text) {
        return new Label(point, text);
    }

    public static Button createButton(Rectangle bounds, Component text) {
        return new Button(bounds, text);
    }

    public static Widget withTooltip(Widget widget, List<Component> tooltip) {
        return new WithTooltip(widget, tooltip);
    }

    public static class Panel extends Widget {
        public final Rectangle bounds;

        Panel(Rectangle bounds) {
            this.bounds = bounds;
        }
    }

    public static class Arrow extends Widget {
        public final Point point;

        Arrow(Point point) {
            this.point = point;
        }
    }

    public static class Label extends Widget {
        public final Point point;
        public final Component text;

        Label(Point point, Component text) {
            this.point = point;
            this.text = text;
        }
    }

    public static class WithTooltip extends Widget {
        public final Widget widget;
        public final List<Component> tooltip;

        WithTooltip(Widget widget, List<Component> tooltip) {
            this.widget = widget;
            this.tooltip = tooltip;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            widget.render(graphics, mouseX, mouseY, delta);
        }
    }
}
