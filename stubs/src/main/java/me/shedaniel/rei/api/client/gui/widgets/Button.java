// Stand-in for REI's Button widget (not served here): a labelled button; click() runs its handler when enabled.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.function.Consumer;

import me.shedaniel.math.Rectangle;
import net.minecraft.network.chat.Component;

public class Button extends Widget {
    public final Rectangle bounds;
    public final Component text;
    private boolean enabled = true;
    private Consumer<Button> onClick = _ -> {};

    public Button(Rectangle bounds, Component text) {
        this.bounds = bounds;
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOnClick(Consumer<Button> onClick) {
        this.onClick = onClick;
    }

    public void click() {
        if (enabled) onClick.accept(this);
    }
}
