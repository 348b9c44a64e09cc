// Stand-in for Minecraft's LootPool (host program, not rebuilt): a pool keeps its entries and its number of rolls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Minecraft's pool also keeps conditions, functions and bonus rolls, and can roll items; this one
 * only records what its builder was given.
 */
public class LootPool {
    public final List<LootItem> entries;
    public final ContextIntProviders.IntRange rolls;

    protected LootPool(List<LootItem> entries, ContextIntProviders.IntRange rolls) {
        this.entries = entries;
        this.rolls = rolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private ContextIntProviders.IntRange rolls = ContextIntProviders.exactly(1);

        public Builder add(LootItem entry) {
            entries.add(entry);
            return this;
        }

        public Builder setRolls(ContextIntProviders.IntRange rolls) {
            this.rolls = rolls;
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), rolls);
        }
    }
}
