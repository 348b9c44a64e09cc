// Stand-in for REI's EntryComparator (not served here): entries with the same hash count as the same.
package me.shedaniel.rei.api.common.entry.comparison;

@FunctionalInterface
public interface EntryComparator<T> {
    long hash(ComparisonContext context, T value);

    /** Tells nothing apart: every value hashes alike. */
    static <T> EntryComparator<T> noop() {
        return (context, value) -> 1;
    }
}
