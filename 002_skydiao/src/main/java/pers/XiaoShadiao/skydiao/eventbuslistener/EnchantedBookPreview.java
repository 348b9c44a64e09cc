/*
 * Replaces the count text drawn on SkyBlock enchanted books with a short colored code for one
 * enchantment. Underscore-separated names become their initials and single-word names become their
 * first two letters, in upper case. Ultimate enchantments are prefixed §d and others §9. Results
 * are cached per stack; when the feature is off or the item is not an enchanted book, the incoming
 * text is returned unchanged.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.time.Duration;
import java.util.concurrent.ExecutionException;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class EnchantedBookPreview extends AbstractListener {

    /**
     * Holds up to 500 entries, each dropped five minutes after its last access; the concurrency
     * level follows the processor count.
     */
    private static final Cache<ItemStack, String> shortedEnchantedNameCache = CacheBuilder.newBuilder()
            .maximumSize(500).expireAfterAccess(Duration.ofMinutes(5)).concurrencyLevel(Runtime.getRuntime().availableProcessors())
            .build();

    @Override
    public String getListenerName() {
        return "EnchantedBookPreview";
    }

    @Override
    public void registerListeners() {
        CustomFabricEvents.RENDER_ITEM_COUNT_OVERRIDE.register(this::replaceAsEnchantedName);
    }

    private String replaceAsEnchantedName(ItemStack itemStack, @Nullable String orig) {
        if (!ConfigManager.enchantedBookPreview.getValue())
            return orig;

        if (!ToolList.getInstance().tryGetSkyblockItemId(itemStack).equals("ENCHANTED_BOOK"))
            return orig;

        try {
            // The loader runs only when the stack has no cached value, and its result, including
            // "", is stored. A loader failure comes back wrapped in an ExecutionException and is
            // rethrown unchecked below.
            return shortedEnchantedNameCache.get(itemStack, () -> {
                boolean isUltimateEnchantment = false;
                Object2IntMap<String> enchantmentsMap = ToolList.getInstance().tryGetSkyblockItemEnchantments(itemStack);
                if (enchantmentsMap.isEmpty())
                    return "";

                // Only the first key in the map's iteration order is shown, even on books that
                // hold several enchantments.
                String enchantName = enchantmentsMap.keySet().iterator().next();
                String ultimateEnchantPrefix = "ultimate_";

                if (enchantName.startsWith(ultimateEnchantPrefix)) {
                    isUltimateEnchantment = true;
                    // These two keep their prefix: "ultimate_wise" splits into two parts and
                    // yields "§dUW". Others lose it, so "ultimate_one_for_all" yields "§dOFA".
                    if (!enchantName.equals("ultimate_wise") && !enchantName.equals("ultimate_jerry")) {
                        enchantName = enchantName.substring(ultimateEnchantPrefix.length());
                    }
                }

                String[] enchantNameSplit = enchantName.split("_");
                StringBuilder enchantedName = new StringBuilder();
                // More than three parts gives 2 initials, exactly three gives 3, and otherwise 2.
                // So "a_b_c_d" gives "AB".
                int maxCharacters = enchantNameSplit.length > 3 ? 2 : enchantNameSplit.length == 3 ? 3 : 2;
                int i = 0;

                if (enchantNameSplit.length > 1) {
                    for (String enchant : enchantNameSplit) {
                        // Empty parts from doubled underscores add no letter but still count
                        // toward the limit.
                        if (!enchant.isEmpty()) enchantedName.append(enchant.charAt(0));
                        if (++i >= maxCharacters) break;
                    }
                } else {
                    // "sharpness" gives "sh", which becomes "§9SH"; a one-letter name keeps just
                    // that letter.
                    enchantedName.append(enchantNameSplit[0], 0, Math.min(2, enchantNameSplit[0].length()));
                }
                return enchantedName.isEmpty() ? "" :
                        (isUltimateEnchantment ?
                                "§d" + enchantedName.toString().toUpperCase() :
                                "§9" + enchantedName.toString().toUpperCase());
            });
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
