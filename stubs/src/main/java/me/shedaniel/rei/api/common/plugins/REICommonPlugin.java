// Stand-in for REI's REICommonPlugin (not served here): the rei_common entrypoint's calls.
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;

public interface REICommonPlugin {
    default void registerItemComparators(ItemComparatorRegistry registry) {
    }

    default double getPriority() {
        return 0.0;
    }
}
