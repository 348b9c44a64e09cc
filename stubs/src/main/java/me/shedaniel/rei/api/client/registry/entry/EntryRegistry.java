// Stand-in for REI's EntryRegistry (not served here): the item list REI shows.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import me.shedaniel.rei.api.common.entry.EntryStack;

public class EntryRegistry {
    private static EntryRegistry instance = new EntryRegistry();
    private final List<EntryStack<?>> entries = new ArrayList<>();
    private List<EntryStack<?>> filtered = List.of();

    public static EntryRegistry getInstance() {
        return instance;
    }

    /** REI builds a new registry on each reload. */
    public static void setInstance(EntryRegistry registry) {
        instance = registry;
    }

    public synchronized void removeEntryIf(Predicate<EntryStack<?>> predicate) {
        entries.removeIf(predicate);
    }

    public synchronized void addEntries(Collection<? extends EntryStack<?>> stacks) {
        entries.addAll(stacks);
    }

    public synchronized void refilter() {
        filtered = List.copyOf(entries);
    }

    /** What the list shows: the entries as of the last refilter. */
    public synchronized List<EntryStack<?>> getPreFilteredList() {
        return filtered;
    }
}
