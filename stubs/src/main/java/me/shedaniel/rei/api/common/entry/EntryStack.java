// Stand-in for REI's EntryStack (not served here): one entry of the list, holding its value.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.common.entry.type.EntryType;

public interface EntryStack<T> extends Renderer {
    T getValue();

    EntryType<T> getType();
}
