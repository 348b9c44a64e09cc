/*
 * Registers the NEU-id comparator globally with REI, so item stacks are compared by SkyBlock id
 * wherever they have one.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;

public class SkydiaoReiCommonPlugin implements REICommonPlugin {
    @Override
    public void registerItemComparators(ItemComparatorRegistry registry) {
        registry.registerGlobal(new SkyblockItemComparator());
    }
}
