/*
 * Estimates what a stack is worth from its market price plus the materials spent on its applied
 * stars and, for a prestiged item, the prestige cost of the item it came from. Item upgrade data
 * comes from the price API. PriceDataManager reloads it at the end of each refresh and swaps it in
 * whole through volatile fields, so readers see either the old map or the new one.
 */
package pers.XiaoShadiao.skydiao.utils.itemprice;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import pers.XiaoShadiao.skydiao.utils.itemprice.itemvalue.SkyblockItemInfo;

/**
 * 估算物品价值: 物品本身的价格, 加上已升的星 (upgrade_level) 和prestige所花的材料价格.
 * 物品信息来自价格API的 /api/items ({"items": [...]}), 与价格一同刷新.
 */
public final class NetworthDataManager {
    private static volatile Map<String, SkyblockItemInfo> itemInfos = Map.of();
    /** prestige后的物品id -> prestige前的物品id. */
    private static volatile Map<String, String> parentOf = Map.of();

    private NetworthDataManager() {}

    static void refreshItems() {
        JsonObject root = PriceDataManager.getJson(PriceDataManager.BASE_URL + "/api/items");
        // A failed request keeps both previous maps.
        if (root == null) return;
        Map<String, String> parents = new HashMap<>();
        itemInfos = SkyblockItemInfo.parseAll(root.getAsJsonArray("items"), parents);
        parentOf = Map.copyOf(parents);
    }

    /**
     * 整组物品的估值; 0 = 没有价格数据.
     */
    public static double getEstimatedValue(ItemStack stack, String sbId, String apiId, int count) {
        Double base = PriceDataManager.getPrice(apiId, false, false);
        CompoundTag data = stack.getComponents().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        double upgrades = 0;
        SkyblockItemInfo info = itemInfos.get(sbId);
        if (info != null && info.upgradeCosts() != null) {
            List<List<SkyblockItemInfo.GearUpgrade>> tiers = info.upgradeCosts();
            // Stars beyond the known tiers are ignored: upgrade_level 7 with 5 tiers counts tiers
            // 0 to 4.
            int stars = Math.min(data.getIntOr("upgrade_level", 0), tiers.size());
            for (int i = 0; i < stars; i++) upgrades += costOf(tiers.get(i));
        }
        String parentId = parentOf.get(sbId);
        SkyblockItemInfo parent = parentId == null ? null : itemInfos.get(parentId);
        // Only the parent's prestige cost is added, not the parent's own stars.
        if (parent != null && parent.prestige() != null) upgrades += costOf(parent.prestige().costs());
        // Upgrade costs are added once for the whole stack and are not multiplied by count. With
        // no market price, upgrade costs alone are returned.
        if (base == null) return upgrades;
        return base * count + upgrades;
    }

    private static double costOf(List<SkyblockItemInfo.GearUpgrade> parts) {
        double cost = 0;
        for (SkyblockItemInfo.GearUpgrade part : parts) {
            // Essence parts are priced under ESSENCE_ plus their type. A part with neither an
            // essence type nor an item id, or with no known price, adds nothing.
            String id = part.essenceType() != null ? "ESSENCE_" + part.essenceType() : part.itemId();
            Double price = id == null ? null : PriceDataManager.getPrice(id, false, false);
            if (price != null) cost += price * part.amount();
        }
        return cost;
    }
}
