/*
 * REI compares item stacks by their NEU id, so every stack of one SkyBlock item hashes alike
 * whatever else it carries. Stacks without an id fall back to REI's no-op comparator hash.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import me.shedaniel.rei.api.common.entry.comparison.ComparisonContext;
import me.shedaniel.rei.api.common.entry.comparison.EntryComparator;

import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;

public class SkyblockItemComparator implements EntryComparator<ItemStack> {
    @Override
    public long hash(ComparisonContext context, ItemStack itemStack) {
        String neuId = NeuIds.of(itemStack);
        if (neuId.isEmpty()) {
            return EntryComparator.noop().hash(context, itemStack);
        }
        return neuId.hashCode();
    }
}
