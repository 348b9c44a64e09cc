// Stand-in for REI's EntryIngredient (not served here): the stacks that may fill one slot.
package me.shedaniel.rei.api.common.entry;

import java.util.AbstractList;
import java.util.List;

public class EntryIngredient extends AbstractList<EntryStack<?>> {
    private final List<EntryStack<?>> stacks;

    private EntryIngredient(List<EntryStack<?>> stacks) {
        this.stacks = stacks;
    }

    public static EntryIngredient of(EntryStack<?> stack) {
        return new EntryIngredient(List.of(stack));
    }

    @Override
    public EntryStack<?> get(int index) {
        return stacks.get(index);
    }

    @Override
    public int size() {
        return stacks.size();
    }
}
