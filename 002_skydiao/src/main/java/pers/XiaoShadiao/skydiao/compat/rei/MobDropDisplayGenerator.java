/*
 * Answers recipe viewer lookups for mob drops using the NEU id read from an item stack. Looking up
 * an item's recipes lists the mobs that drop it, while looking up its usages lists the drop tables
 * of the mob that item stands for. Each repository match is wrapped in a new MobDropDisplay on
 * every call.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

/**
 * Looks up mob drop displays by the NEU id of an item stack.
 */
public class MobDropDisplayGenerator implements DynamicDisplayGenerator<MobDropDisplay> {
    @Override
    public Optional<List<MobDropDisplay>> getRecipeFor(EntryStack<?> entry) {
        // Non-item entries and stacks without a NEU id give Optional.empty, while a known id with
        // no matches gives an empty list.
        if (!(entry.getValue() instanceof ItemStack stack)) {
            return Optional.empty();
        }
        String neuId = NeuIds.of(stack);
        if (neuId.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(NeuItemRepository.INSTANCE.mobDropsForDrop(neuId).stream()
                .map(MobDropDisplay::new)
                .toList());
    }

    @Override
    public Optional<List<MobDropDisplay>> getUsageFor(EntryStack<?> entry) {
        if (!(entry.getValue() instanceof ItemStack stack)) {
            return Optional.empty();
        }
        String neuId = NeuIds.of(stack);
        if (neuId.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(NeuItemRepository.INSTANCE.mobDropsForMob(neuId).stream()
                .map(MobDropDisplay::new)
                .toList());
    }

    @Override
    public Optional<List<MobDropDisplay>> generate(ViewSearchBuilder builder) {
        // No displays come from a general view search; only the per-entry lookups above
        // contribute.
        return Optional.empty();
    }
}
