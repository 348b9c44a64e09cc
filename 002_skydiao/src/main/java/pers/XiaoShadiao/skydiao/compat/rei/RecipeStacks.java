/*
 * Turns NEU recipe tokens, an item id with an optional ":count" suffix, into ItemStacks for REI
 * slots. Coin ids become a named gold nugget and known ids use the repository's display stack.
 * Unknown ids become a red-named barrier, so a recipe still shows which item could not be found.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

final class RecipeStacks {
    private RecipeStacks() {
    }

    static ItemStack resolve(String token) {
        if (token == null || token.isBlank()) {
            return ItemStack.EMPTY;
        }

        String id = token.trim();
        int count = 1;
        // lastIndexOf splits at the last colon, so ids with colons of their own keep them, and
        // colon > 0 ignores a leading colon. For example, "ENCHANTED_DIAMOND:2.6" rounds to count
        // 3 with id ENCHANTED_DIAMOND, "X:0" is raised to count 1, and "FOO:BAR" fails to parse
        // and stays whole.
        int colon = id.lastIndexOf(':');
        if (colon > 0) {
            String countPart = id.substring(colon + 1);
            try {
                count = Math.max(1, (int) Math.round(Double.parseDouble(countPart)));
                id = id.substring(0, colon);
            } catch (NumberFormatException ignored) {
                // Keep the full token when it is not a quantity suffix.
            }
        }

        // The coin check ignores case, and the count reaches coinStack unclamped.
        String normalized = id.toUpperCase(Locale.ROOT);
        if (normalized.equals("SKYBLOCK_COIN") || normalized.equals("COINS") || normalized.equals("COIN")) {
            return coinStack(count);
        }

        String itemId = id;
        ItemStack stack = NeuItemRepository.INSTANCE.find(itemId)
            .map(NeuItemRepository.INSTANCE::createDisplayStack)
            .orElseGet(() -> {
                ItemStack placeholder = new ItemStack(Items.BARRIER);
                placeholder.set(DataComponents.CUSTOM_NAME, Component.literal(itemId).withStyle(ChatFormatting.RED));
                return placeholder;
            });
        // An empty display stack from the repository is returned as is, and callers skip it.
        if (stack.isEmpty()) {
            return stack;
        }
        if (count > 1) {
            stack.setCount(count);
            // The size limit is raised together with the count, so the count is never above the
            // stack's limit.
            stack.set(DataComponents.MAX_STACK_SIZE, count);
        }
        return stack;
    }

    /**
     * A null or blank token resolves to EMPTY, so the isEmpty check short-circuits before
     * token.trim() is reached.
     */
    static ItemStack resolveOutput(String token, int count) {
        ItemStack stack = resolve(token);
        // As in resolve(), a number after the last colon is the token's own count, even "X:1".
        if (!stack.isEmpty() && count > 1 && !token.trim().matches(".+:[\\d.]+")) {
            stack.setCount(count);
            stack.set(DataComponents.MAX_STACK_SIZE, count);
        }
        return stack;
    }

    /**
     * The stack size is clamped to 1..64, while the lore shows the full amount with the locale's
     * grouping. For example, 1500000 is shown as "1,500,000" on a stack of 64.
     */
    private static ItemStack coinStack(int count) {
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET, Math.min(64, Math.max(1, count)));

        stack.set(DataComponents.CUSTOM_NAME,
            Component.literal("Skyblock Coins").withStyle(ChatFormatting.GOLD));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(String.format("%,d", count)).withStyle(ChatFormatting.GOLD))));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

        return stack;
    }
}
