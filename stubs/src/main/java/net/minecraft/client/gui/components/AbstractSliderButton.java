// Stand-in for Minecraft's AbstractSliderButton (host program, not rebuilt): a slider holding a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The host calls this when the slider is dragged to a new value. */
    public void setValue(double value) {
        double old = this.value;
        this.value = Math.clamp(value, 0.0, 1.0);
        if (old != this.value) applyValue();
        updateMessage();
    }
}
