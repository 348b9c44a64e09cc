// Stand-in for Minecraft's LootItem entry (host program, not rebuilt): keeps its item, weight and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;

public class LootItem {
    public final Item item;
    public int weight = 1;
    public final List<SetItemCountFunction> functions = new ArrayList<>();

    protected LootItem(Item item) {
        this.item = item;
    }

    /**
     * Here the entry itself is returned, and setWeight and apply change it in place; Minecraft
     * returns a builder instead.
     */
    public static LootItem lootTableItem(Item item) {
        return new LootItem(item);
    }

    public LootItem setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public LootItem apply(SetItemCountFunction function) {
        functions.add(function);
        return this;
    }
}
