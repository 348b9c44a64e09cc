// Stand-in for REI's EntryStacks (not served here): wraps an item stack as an entry.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.EntryType;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import net.minecraft.world.item.ItemStack;

public class EntryStacks {
    public static EntryStack<ItemStack> of(ItemStack stack) {
        return new ItemEntry(stack);
    }

    private record ItemEntry(ItemStack getValue) implements EntryStack<ItemStack> {
        @Override
        public EntryType<ItemStack> getType() {
            return VanillaEntryTypes.ITEM;
        }
    }
}
