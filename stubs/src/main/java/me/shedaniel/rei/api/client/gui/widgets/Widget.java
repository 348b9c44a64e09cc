// Stand-in for REI's Widget (not served here): one part of a recipe view; drawing does nothing.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.rei.api.client.gui.compat.GuiGraphics;

public abstract class Widget {
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    }
}
