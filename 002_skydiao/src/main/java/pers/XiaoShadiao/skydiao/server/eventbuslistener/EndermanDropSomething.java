/*
 * Adds an extra pool to the enderman's default loot table each time loot tables are modified. The
 * pool rolls exactly once and picks one of two weighted entries, either diamonds or netherite
 * ingots, and each entry sets its own stack size.
 */
package pers.XiaoShadiao.skydiao.server.eventbuslistener;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

public class EndermanDropSomething extends AbstractListener {
    @Override
    public String getListenerName() {
        return "EndermanDropSomething";
    }

    @Override
    public void registerListeners() {
        LootTableEvents.MODIFY.register((ResourceKey<LootTable> key, LootTable.Builder builder, LootTableSource source, HolderLookup.Provider registry)->{
            // The pool is added only when the key matches the enderman's default loot table, so
            // every other table passes through unchanged.
            if (key.equals(EntityTypes.ENDERMAN.getDefaultLootTable().get())) {
                // Weights 1000 and 100 give the single roll about 1000/1100 ≈ 91% diamonds (count
                // between 1 and 10) and about 100/1100 ≈ 9% netherite ingots (count between 1 and
                // 100).
                builder.withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.DIAMOND).setWeight(1000).apply(SetItemCountFunction.setCount(ContextIntProviders.between(1,10))))
                        .add(LootItem.lootTableItem(Items.NETHERITE_INGOT).setWeight(100).apply(SetItemCountFunction.setCount(ContextIntProviders.between(1,100))))
                        .setRolls(ContextIntProviders.exactly(1)));
            }
        });
    }


}
