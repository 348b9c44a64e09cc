// Stand-in for REI's Slot widget (not served here): an entry shown as a recipe input or output.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

public class Slot extends Widget {
    public final Point point;
    public EntryStack<?> entry;
    public boolean background;
    public boolean output;

    public Slot(Point point) {
        this.point = point;
    }

    public Slot backgroundEnabled(boolean enabled) {
        background = enabled;
        return this;
    }

    public Slot entry(EntryStack<?> stack) {
        entry = stack;
        return this;
    }

    public Slot markInput() {
        output = false;
        return this;
    }

    public Slot markOutput() {
        output = true;
        return this;
    }
}
