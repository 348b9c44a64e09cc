/*
 * Builds an item key from the "id" string in an item stack's custom data, appending variant
 * details for pets, potions, runes, enchanted books and attribute shards. Empty stacks, and stacks
 * without an id, give an empty string. Other ids are returned with each colon replaced by a
 * hyphen.
 */
package pers.XiaoShadiao.skydiao.utils.neu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class NeuIds {
    /**
     * The index of each name is the number used after the semicolon in a pet key, so this order
     * sets the numbers.
     */
    private static final String[] PET_RARITIES = {
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY", "MYTHIC", "DIVINE", "SPECIAL", "VERY_SPECIAL"
    };

    private NeuIds() {
    }

    public static String of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        CompoundTag custom = stack.getComponents()
                .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag();
        String id = custom.getStringOr("id", "");
        if (id.isEmpty()) {
            return "";
        }
        return switch (id) {
            // Example: petInfo {"type":"Wolf","tier":"epic"} gives "WOLF;3". Bad JSON or a missing
            // field throws, and the catch falls back to plain "PET".
            case "PET" -> {
                String json = custom.getStringOr("petInfo", "");
                if (json.isEmpty()) {
                    yield id;
                }
                try {
                    JsonObject info = JsonParser.parseString(json).getAsJsonObject();
                    String type = info.get("type").getAsString().toUpperCase(Locale.ENGLISH);
                    String tier = info.get("tier").getAsString().toUpperCase(Locale.ENGLISH);
                    yield type + ";" + rarityIndex(tier);
                } catch (Exception ignored) {
                    yield id;
                }
            }
            case "POTION" -> {
                String potion = custom.getStringOr("potion", "");
                int level = custom.getIntOr("potion_level", 0);
                // Example: potion "speed" at level 2 gives "POTION_SPEED;2"; a missing name or a
                // level of 0 or less leaves just "POTION".
                yield !potion.isEmpty() && level > 0 ? "POTION_" + potion.toUpperCase(Locale.ENGLISH) + ";" + level : id;
            }
            case "RUNE", "UNIQUE_RUNE" -> {
                CompoundTag runes = custom.getCompoundOrEmpty("runes");
                // Only the first key in the compound's iteration order is used; {"blood":3} gives
                // "BLOOD_RUNE;3".
                String key = runes.keySet().stream().findFirst().orElse("");
                yield key.isEmpty() ? id : key.toUpperCase(Locale.ENGLISH) + "_RUNE;" + runes.getIntOr(key, 0);
            }
            case "ENCHANTED_BOOK" -> {
                CompoundTag enchantments = custom.getCompoundOrEmpty("enchantments");
                String key = enchantments.keySet().stream().findFirst().orElse("");
                // Example: {"sharpness":5} gives "SHARPNESS;5"; a compound with several keys still
                // yields only one.
                yield key.isEmpty() ? id : key.toUpperCase(Locale.ENGLISH) + ";" + enchantments.getIntOr(key, 0);
            }
            case "ATTRIBUTE_SHARD" -> {
                CompoundTag attributes = custom.getCompoundOrEmpty("attributes");
                String key = attributes.keySet().stream().findFirst().orElse("");
                if (key.isEmpty()) {
                    yield id;
                }
                // The name comes from the item repository; if it has none, the key stays
                // "ATTRIBUTE_SHARD".
                String internal = NeuItemRepository.INSTANCE.shardInternalName(key);
                yield internal != null ? internal : id;
            }
            // Example: "A:B" becomes "A-B".
            default -> id.replace(":", "-");
        };
    }

    /**
     * An unknown tier gives 0, the same as COMMON.
     */
    private static int rarityIndex(String tier) {
        for (int i = 0; i < PET_RARITIES.length; i++) {
            if (PET_RARITIES[i].equals(tier)) {
                return i;
            }
        }
        return 0;
    }
}
