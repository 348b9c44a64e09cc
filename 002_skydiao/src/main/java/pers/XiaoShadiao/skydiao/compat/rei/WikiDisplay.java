/*
 * REI display for one NEU item's wiki page. It builds the item's display stack once, in the
 * constructor, and reports that stack as both its only input and its only output. The URL is the
 * first entry of the item's info list, or null when that list is empty.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class WikiDisplay implements Display {
	public static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath("skydiao", "wiki");
	private final NeuItemRepository.NeuItem item;
	private final ItemStack stack;

	public WikiDisplay(NeuItemRepository.NeuItem item) {
		this.item = item;
		// May be empty, in which case the input and output lists are both empty.
		this.stack = NeuItemRepository.INSTANCE.createDisplayStack(item);
	}

	public NeuItemRepository.NeuItem item() {
		return item;
	}

	public ItemStack stack() {
		return stack;
	}

	public String url() {
		// Only the first info entry is used. Any later entries are ignored.
		return item.info().isEmpty() ? null : item.info().getFirst();
	}

	@Override
	public List<EntryIngredient> getInputEntries() {
		return stack.isEmpty() ? List.of() : List.of(EntryIngredient.of(EntryStacks.of(stack)));
	}

	@Override
	public List<EntryIngredient> getOutputEntries() {
		return stack.isEmpty() ? List.of() : List.of(EntryIngredient.of(EntryStacks.of(stack)));
	}

	@Override
	public CategoryIdentifier<?> getCategoryIdentifier() {
		return CategoryIdentifier.of(CATEGORY_ID);
	}

	@Override
	public Optional<Identifier> getDisplayLocation() {
		return Optional.empty();
	}

	@Override
	public DisplaySerializer<? extends Display> getSerializer() {
		return null;
	}
}
