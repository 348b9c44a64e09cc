// Stand-in for REI's VanillaEntryTypes (not served here): only what this project calls.
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.world.item.ItemStack;

public class VanillaEntryTypes {
    public static final EntryType<ItemStack> ITEM = new EntryType<>("minecraft:item");
}
