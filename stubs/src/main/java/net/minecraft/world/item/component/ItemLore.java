// Stand-in for Minecraft's ItemLore (host program, not rebuilt): an item's lore lines.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class ItemLore {
    private final List<Component> lines;
    private final List<Component> styledLines;

    /**
     * A single list here becomes both lines and styledLines unchanged, while Minecraft's one-list
     * constructor gives styledLines its default lore style.
     */
    public ItemLore(List<? extends Component> lines) {
        this(lines, lines);
    }

    public ItemLore(List<? extends Component> lines, List<? extends Component> styledLines) {
        this.lines = List.copyOf(lines);
        this.styledLines = List.copyOf(styledLines);
    }

    public List<Component> lines() {
        return lines;
    }

    public List<Component> styledLines() {
        return styledLines;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemLore other && lines.equals(other.lines) && styledLines.equals(other.styledLines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
