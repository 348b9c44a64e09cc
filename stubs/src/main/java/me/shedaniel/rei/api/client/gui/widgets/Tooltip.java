// Stand-in for REI's Tooltip (not served here): the lines shown when hovering an entry.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final List<Entry> entries = new ArrayList<>();

    public static Tooltip create(List<Component> lines) {
        Tooltip tooltip = new Tooltip();
        lines.forEach(tooltip::add);
        return tooltip;
    }

    public List<Entry> entries() {
        return entries;
    }

    public Tooltip add(Component text) {
        entries.add(new Entry(text));
        return this;
    }

    public static class Entry {
        private final Component text;

        public Entry(Component text) {
            this.text = text;
        }

        public boolean isText() {
            return text != null;
        }

        public Component getAsText() {
            return text;
        }
    }
}
