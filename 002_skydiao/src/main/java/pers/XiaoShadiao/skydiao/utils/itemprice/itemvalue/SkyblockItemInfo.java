/*
 * Turns a Gson array of SkyBlock item definitions into immutable records keyed by item id, holding
 * per-tier upgrade costs, gemstone slot unlock costs and a prestige target. parseAll drives the
 * pass: each object element is read by the private parse helpers, which read missing or JSON-null
 * fields as null or zero. It skips elements that are not objects or have no id. While parsing, it
 * also fills a caller-supplied reverse map from prestige target to parent item.
 */
package pers.XiaoShadiao.skydiao.utils.itemprice.itemvalue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upgradeCosts and gemstoneSlots fields are null, never empty, when the source omits the
 * section or it yields nothing. The prestige field is null when there is no usable prestige block.
 */
public record SkyblockItemInfo(
        String id,
        String category,
        List<List<GearUpgrade>> upgradeCosts,
        List<GemstoneSlot> gemstoneSlots,
        Prestige prestige
) {
    /**
     * Either id field may be null, and amount is 0 when absent, so a part may name an item, an
     * essence, or neither.
     */
    public record GearUpgrade(String itemId, String essenceType, int amount) {}

    public record GemstoneSlot(String type, List<GemstoneSlotCost> costs) {}

    /**
     * A missing coins value reads as 0, and getAsLong allows values beyond int range.
     */
    public record GemstoneSlotCost(String type, String itemId, int amount, long coins) {}

    public record Prestige(String itemId, List<GearUpgrade> costs) {}

    /**
     * Parses every element of the SkyBlock item array in a single pass.
     * {@code parentOf} is filled with
     * {@code prestigeItemId -> parentId} for every item carrying a prestige block;
     * callers that don't need the reverse mapping can pass any {@link Map}.
     */
    public static Map<String, SkyblockItemInfo> parseAll(JsonArray items, Map<String, String> parentOf) {
        // Duplicate ids are not rejected: a later element replaces the earlier entry, and the same
        // holds for parentOf keys.
        Map<String, SkyblockItemInfo> parsed = new HashMap<>(items.size());
        for (JsonElement element : items) {
            if (!element.isJsonObject()) continue;
            JsonObject obj = element.getAsJsonObject();
            String id = stringOrNull(obj, "id");
            if (id == null) continue;

            List<List<GearUpgrade>> upgradeCosts = parseUpgradeCosts(obj.getAsJsonArray("upgrade_costs"));
            List<GemstoneSlot> gemstoneSlots = parseGemstoneSlots(obj.getAsJsonArray("gemstone_slots"));
            Prestige prestige = parsePrestige(obj.getAsJsonObject("prestige"));

            parsed.put(id, new SkyblockItemInfo(
                    id,
                    stringOrNull(obj, "category"),
                    upgradeCosts,
                    gemstoneSlots,
                    prestige
            ));

            // Only items whose prestige block has an item_id reach here, because parsePrestige
            // returns null otherwise.
            if (prestige != null) {
                parentOf.put(prestige.itemId(), id);
            }
        }
        // The result is a read-only view over the map built above, so callers cannot alter the
        // parsed set.
        return Collections.unmodifiableMap(parsed);
    }

    private static List<List<GearUpgrade>> parseUpgradeCosts(JsonArray array) {
        // Each tier is one upgrade step. For example, [[{a},{b}], {c}] gives two tiers holding 2
        // parts and 1 part.
        if (array == null || array.isEmpty()) return null;
        List<List<GearUpgrade>> tiers = new ArrayList<>(array.size());
        for (JsonElement tier : array) {
            if (tier.isJsonArray()) {
                tiers.add(parseGearUpgrades(tier.getAsJsonArray()));
            } else if (tier.isJsonObject()) {
                // A flat object rather than a per-tier array counts as a single-part tier.
                tiers.add(List.of(parseGearUpgrade(tier.getAsJsonObject())));
            }
        }
        // If every tier element was neither an array nor an object, the section becomes null. An
        // inner array with no object parts still adds an empty tier.
        return tiers.isEmpty() ? null : tiers;
    }

    private static List<GearUpgrade> parseGearUpgrades(JsonArray array) {
        List<GearUpgrade> parts = new ArrayList<>(array.size());
        for (JsonElement part : array) {
            if (part.isJsonObject()) parts.add(parseGearUpgrade(part.getAsJsonObject()));
        }
        return parts;
    }

    private static GearUpgrade parseGearUpgrade(JsonObject part) {
        return new GearUpgrade(
                stringOrNull(part, "item_id"),
                stringOrNull(part, "essence_type"),
                intOr(part, "amount", 0)
        );
    }

    private static List<GemstoneSlot> parseGemstoneSlots(JsonArray array) {
        if (array == null || array.isEmpty()) return null;
        List<GemstoneSlot> slots = new ArrayList<>(array.size());
        for (JsonElement slotEl : array) {
            if (!slotEl.isJsonObject()) continue;
            JsonObject slot = slotEl.getAsJsonObject();
            String slotType = stringOrNull(slot, "slot_type");
            // A slot needs a type to be kept. Its costs are optional.
            if (slotType == null) continue;
            JsonArray costArr = slot.getAsJsonArray("costs");
            // Costs stay null for a missing or empty array. An array holding only non-objects
            // gives an empty list instead.
            List<GemstoneSlotCost> costs = null;
            if (costArr != null && !costArr.isEmpty()) {
                costs = new ArrayList<>(costArr.size());
                for (JsonElement costEl : costArr) {
                    if (!costEl.isJsonObject()) continue;
                    JsonObject cost = costEl.getAsJsonObject();
                    costs.add(new GemstoneSlotCost(
                            stringOrNull(cost, "type"),
                            stringOrNull(cost, "item_id"),
                            intOr(cost, "amount", 0),
                            longOr(cost, "coins", 0)
                    ));
                }
            }
            slots.add(new GemstoneSlot(slotType, costs));
        }
        return slots.isEmpty() ? null : slots;
    }

    private static Prestige parsePrestige(JsonObject obj) {
        if (obj == null) return null;
        String itemId = stringOrNull(obj, "item_id");
        // Without a target id there is nothing to link, so the whole block is dropped.
        if (itemId == null) return null;
        JsonArray costArr = obj.getAsJsonArray("costs");
        // Unlike the other sections, missing prestige costs become an empty list rather than null.
        List<GearUpgrade> costs = costArr == null ? List.of() : parseGearUpgrades(costArr);
        return new Prestige(itemId, costs);
    }

    private static String stringOrNull(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // getAsString also renders numbers and booleans as text, while an object or array value
        // throws.
        return (e == null || e.isJsonNull()) ? null : e.getAsString();
    }

    private static int intOr(JsonObject obj, String key, int fallback) {
        JsonElement e = obj.get(key);
        // A numeric string such as "5" parses to 5, but non-numeric text throws
        // NumberFormatException.
        return (e == null || e.isJsonNull()) ? fallback : e.getAsInt();
    }

    private static long longOr(JsonObject obj, String key, long fallback) {
        JsonElement e = obj.get(key);
        return (e == null || e.isJsonNull()) ? fallback : e.getAsLong();
    }
}
