/*
 * Wraps a single mob drop recipe as a recipe viewer display in the mob_drops category. The mob's
 * source item is its input and the recipe's resolved drop stacks are its outputs, so searches can
 * link items and mobs both ways. MobDropCategory reads the wrapped recipe back through mobDrop()
 * to draw it.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class MobDropDisplay implements Display {
    public static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath("skydiao", "mob_drops");

    private final NeuItemRepository.MobDropRecipe mobDrop;

    public MobDropDisplay(NeuItemRepository.MobDropRecipe mobDrop) {
        this.mobDrop = mobDrop;
    }

    public NeuItemRepository.MobDropRecipe mobDrop() {
        return mobDrop;
    }

    /**
     * Looks up the recipe's source item id in the shared repository and builds its display stack.
     * An unknown id, or any error thrown during lookup or stack creation, gives an empty stack
     * instead of breaking the display.
     */
    public ItemStack sourceStack() {
        try {
            return NeuItemRepository.INSTANCE.find(mobDrop.sourceItem())
                    .map(NeuItemRepository.INSTANCE::createDisplayStack)
                    .orElse(ItemStack.EMPTY);
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        ItemStack source = sourceStack();
        // A barrier stack is treated the same as having no source, so the display then has no
        // input entries.
        if (source.isEmpty() || source.is(Items.BARRIER)) {
            return List.of();
        }
        return List.of(EntryIngredient.of(EntryStacks.of(source)));
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        List<EntryIngredient> entries = new ArrayList<>(mobDrop.drops().size());
        for (NeuItemRepository.MobDrop drop : mobDrop.drops()) {
            // Output stacks are built without the chance and alternatives lore; only the slots
            // drawn by MobDropCategory carry it. Drops that resolve to an empty stack are skipped.
            ItemStack stack = MobLootStacks.dropStack(drop, false);
            if (!stack.isEmpty()) {
                entries.add(EntryIngredient.of(EntryStacks.of(stack)));
            }
        }
        return entries;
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
