// Stand-in for REI's ItemComparatorRegistry (not served here): keeps the comparators plugins register.
package me.shedaniel.rei.api.common.entry.comparison;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemComparatorRegistry {
    public final List<EntryComparator<ItemStack>> global = new ArrayList<>();

    public void registerGlobal(EntryComparator<ItemStack> comparator) {
        global.add(comparator);
    }

    /** The hash REI compares two stacks by: the last global comparator decides, none means exact identity. */
    public long hash(ComparisonContext context, ItemStack stack) {
        return global.isEmpty() ? System.identityHashCode(stack) : global.getLast().hash(context, stack);
    }
}
