// Stand-in for REI's WidgetWithBounds (not served here): a widget that occupies a rectangle.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.List;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.compat.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class WidgetWithBounds extends Widget {
    public abstract Rectangle getBounds();

    public abstract List<? extends GuiEventListener> children();

    public void render(GuiGraphics graphics, Rectangle bounds, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        render(graphics, getBounds(), mouseX, mouseY, delta);
    }
}
