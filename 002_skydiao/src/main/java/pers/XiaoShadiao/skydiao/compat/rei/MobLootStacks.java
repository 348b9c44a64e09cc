/*
 * Turns one mob drop entry into an item stack for the recipe viewer, optionally adding drop
 * details to the stack's lore, and pulls a bare percentage out of a chance text. The stack itself
 * comes from RecipeStacks.resolve. MobDropCategory asks for the lore version for its slots, while
 * MobDropDisplay asks for the plain one for its outputs.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.text.LegacyText;

final class MobLootStacks {
    /**
     * Captures a percentage at the very start of the text, such as 12.5% or .5%; a leading sign,
     * tilde or other character means no match.
     */
    private static final Pattern LEADING_PERCENT = Pattern.compile("^([0-9]*\\.?[0-9]+%)");

    private MobLootStacks() {
    }

    static ItemStack dropStack(NeuItemRepository.MobDrop drop, boolean withLootLore) {
        ItemStack stack;
        try {
            stack = RecipeStacks.resolve(drop.id());
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
        // With the flag off, or when the id did not resolve, the resolved stack is returned as it
        // came.
        if (stack.isEmpty() || !withLootLore) {
            return stack;
        }

        // The new lore keeps the stack's existing lines first, then adds the chance, the extra
        // lines and an Alternatives list in that order, and replaces the lore component as a
        // whole.
        List<Component> lines = new ArrayList<>();
        ItemLore existing = stack.get(DataComponents.LORE);
        if (existing != null) {
            lines.addAll(existing.lines());
        }
        if (drop.chance() != null && !drop.chance().isBlank()) {
            lines.add(Component.literal("Chance: " + drop.chance()).withStyle(ChatFormatting.GOLD));
        }
        for (String extra : drop.extra()) {
            lines.add(LegacyText.parse(extra));
        }
        if (!drop.alternatives().isEmpty()) {
            lines.add(Component.literal("Alternatives:").withStyle(ChatFormatting.DARK_GRAY));
            for (NeuItemRepository.MobDropAlternative alternative : drop.alternatives()) {
                ItemStack alternativeStack = RecipeStacks.resolve(alternative.id());
                // An alternative that resolves to nothing or to a barrier is listed by its raw id.
                // A chance of 5% yields a line such as " - Name (5%)".
                String name = alternativeStack.isEmpty() || alternativeStack.is(Items.BARRIER)
                        ? alternative.id()
                        : alternativeStack.getHoverName().getString();
                String chance = alternative.chance() == null || alternative.chance().isBlank()
                        ? ""
                        : " (" + alternative.chance() + ")";
                lines.add(Component.literal(" - " + name + chance).withStyle(ChatFormatting.GRAY));
            }
        }
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    /**
     * Returns only the leading percentage of a trimmed chance text, so "50% (with looting)" gives
     * 50%. A null or blank text, or one with a non-numeric start, gives an empty string.
     */
    static String shortChance(String chance) {
        if (chance == null || chance.isBlank()) {
            return "";
        }
        Matcher matcher = LEADING_PERCENT.matcher(chance.trim());
        return matcher.find() ? matcher.group(1) : "";
    }
}
