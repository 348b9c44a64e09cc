/*
 * Supplies SkyBlock recipe displays for an item in REI, keyed by the stack's NEU id. Recipe
 * lookups call the repository's recipesFor and usage lookups call usagesFor. Each recipe is
 * wrapped in a SkyblockRecipeDisplay, and displays whose type isSupported rejects are dropped.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class SkyblockRecipeDisplayGenerator implements DynamicDisplayGenerator<SkyblockRecipeDisplay> {
    @Override
    public Optional<List<SkyblockRecipeDisplay>> getRecipeFor(EntryStack<?> entry) {
        return recipes(entry, false);
    }

    @Override
    public Optional<List<SkyblockRecipeDisplay>> getUsageFor(EntryStack<?> entry) {
        return recipes(entry, true);
    }

    private Optional<List<SkyblockRecipeDisplay>> recipes(EntryStack<?> entry, boolean usage) {
        // Entries that do not hold an ItemStack, and stacks without a NEU id, get no displays.
        if (entry.getValue() instanceof ItemStack stack) {
            String neuId = NeuIds.of(stack);
            if (neuId.isEmpty()) {
                return Optional.empty();
            }
            NeuItemRepository repository = NeuItemRepository.INSTANCE;
            List<NeuItemRepository.Recipe> found = usage ? repository.usagesFor(neuId) : repository.recipesFor(neuId);
            // An id with no recipes gives a present but empty list rather than Optional.empty().
            return Optional.of(found.stream()
                .map(SkyblockRecipeDisplay::new)
                .filter(SkyblockRecipeDisplay::isSupported)
                .toList());
        }
        return Optional.empty();
    }
}
