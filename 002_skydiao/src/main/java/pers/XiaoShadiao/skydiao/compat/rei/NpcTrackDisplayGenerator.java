/*
 * Offers an NPC tracking display for an item stack in REI, and gives the same answer for recipe
 * and usage lookups. The stack's NEU id is looked up in the shared item repository. A single
 * NpcTrackDisplay is returned only when the found entry reports a location; otherwise no display
 * is offered.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class NpcTrackDisplayGenerator implements DynamicDisplayGenerator<NpcTrackDisplay> {
    @Override
    public Optional<List<NpcTrackDisplay>> getRecipeFor(EntryStack<?> entry) {
        return display(entry);
    }

    @Override
    public Optional<List<NpcTrackDisplay>> getUsageFor(EntryStack<?> entry) {
        return display(entry);
    }

    private Optional<List<NpcTrackDisplay>> display(EntryStack<?> entry) {
        // Entries whose value is not an ItemStack get no display.
        if (entry.getValue() instanceof ItemStack stack) {
            String neuId = NeuIds.of(stack);
            if (neuId.isEmpty()) {
                return Optional.empty();
            }
            // A missing repository entry and an entry without a location both end in
            // Optional.empty().
            return NeuItemRepository.INSTANCE.find(neuId)
                .filter(NeuItemRepository.NeuItem::hasLocation)
                .map(npc -> Optional.of(List.of(new NpcTrackDisplay(npc))))
                .orElse(Optional.empty());
        }
        return Optional.empty();
    }
}
