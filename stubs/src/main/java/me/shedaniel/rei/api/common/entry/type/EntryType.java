// Stand-in for REI's EntryType (not served here): the kind of value an entry holds.
package me.shedaniel.rei.api.common.entry.type;

public class EntryType<T> {
    private final String id;

    public EntryType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
