/*
 * Verifies the loot-table listener that ExampleHost.start registers: the Enderman's default table
 * gains one extra pool, and other tables gain nothing. load stands in for the integrated server.
 * It fires MODIFY with an empty builder, the table's key and a vanilla source, then builds the
 * result. Any pool in the table therefore came from the listener.
 */
package pers.XiaoShadiao.skydiao.server.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EndermanDropSomethingTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        ExampleHost.start(gameDir);
    }

    /** The integrated server loads a loot table: it fires MODIFY with the table's builder. */
    private static LootTable load(ResourceKey<LootTable> key) {
        LootTable.Builder builder = LootTable.lootTable();
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, null);
        return builder.build();
    }

    @Test
    void endermanDefaultTableGetsTheExtraPool() {
        List<LootPool> pools = load(EntityTypes.ENDERMAN.getDefaultLootTable().get()).pools;
        assertEquals(1, pools.size());
        LootPool pool = pools.getFirst();
        // With exactly one roll, a single entry is picked by weight: diamond 1000 against
        // netherite 100, so diamond comes up about 1000 / 1100 ≈ 91% of the time.
        assertEquals(1, pool.rolls.min);
        assertEquals(1, pool.rolls.max);
        LootItem diamond = pool.entries.get(0);
        LootItem netherite = pool.entries.get(1);
        assertEquals(Items.DIAMOND, diamond.item);
        assertEquals(1000, diamond.weight);
        // Only the upper bound of the first function's count is asserted on each entry.
        assertEquals(10, diamond.functions.getFirst().count.max);
        assertEquals(Items.NETHERITE_INGOT, netherite.item);
        assertEquals(100, netherite.weight);
        assertEquals(100, netherite.functions.getFirst().count.max);
    }

    @Test
    void otherTablesStayUntouched() {
        // A zombie table built the same way ends up with no pools at all.
        assertTrue(load(new EntityType<>("zombie").getDefaultLootTable().get()).pools.isEmpty());
    }
}
