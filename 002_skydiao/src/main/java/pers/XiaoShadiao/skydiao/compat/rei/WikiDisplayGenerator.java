/*
 * Looks up wiki displays for REI: an item stack with a NEU id known to the repository and a
 * non-empty info list yields one WikiDisplay. Every other entry yields nothing, and usage lookups
 * always return empty.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class WikiDisplayGenerator implements DynamicDisplayGenerator<WikiDisplay> {
	@Override
	public Optional<List<WikiDisplay>> getRecipeFor(EntryStack<?> entry) {
		if (!(entry.getValue() instanceof ItemStack stack)) {
			return Optional.empty();
		}
		String neuId = NeuIds.of(stack);
		if (neuId.isEmpty()) {
			return Optional.empty();
		}
		// An unknown id and an empty info list both fall through to Optional.empty().
		return NeuItemRepository.INSTANCE.find(neuId)
				.filter(item -> !item.info().isEmpty())
				.map(item -> Optional.of(List.of(new WikiDisplay(item))))
				.orElse(Optional.empty());
	}

	@Override
	public Optional<List<WikiDisplay>> getUsageFor(EntryStack<?> entry) {
		return Optional.empty();
	}
}
