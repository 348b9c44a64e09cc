/*
 * Shows an estimated profit for an open dungeon or Kuudra reward chest, drawn at the top right of
 * the chest GUI. When a container screen opens in Skyblock with the feature enabled and a known
 * title, afterInit hooks three callbacks onto that screen. Each tick recomputes the value into the
 * shared profit field, each frame draws it, and removing the screen clears it. compute adds up
 * bazaar prices of the chest's items, with essence and shards resolved from their display names,
 * then subtracts the opening cost read from the button lore. profitComponent formats the sum and
 * picks a color that also flags missing prices.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.itemprice.AttributeShardRegistry;
import pers.XiaoShadiao.skydiao.utils.itemprice.PriceDataManager;

public class DungeonChestProfitListener extends AbstractListener {
    /**
     * Titles must match exactly after trimming; both the "X Chest" form and the bare tier name are
     * accepted.
     */
    private static final Set<String> DUNGEON_CHESTS = Set.of(
            "Wood Chest", "Wood", "Gold Chest", "Gold", "Diamond Chest", "Diamond",
            "Emerald Chest", "Emerald", "Obsidian Chest", "Obsidian", "Bedrock Chest", "Bedrock");
    private static final Set<String> KUUDRA_CHESTS = Set.of(
            "Free Chest", "Free Chest Chest", "Paid Chest", "Paid Chest Chest");
    /**
     * Matches a whole lore line such as "1,000,000 Coins" once color codes are stripped; group 1
     * keeps the commas.
     */
    private static final Pattern COIN_COST = Pattern.compile("^([0-9,]+) Coins$");
    /**
     * Matches a full display name such as "Undead Essence x12"; without the " xN" suffix amount()
     * counts it as 1.
     */
    static final Pattern ESSENCE = Pattern.compile("(?<type>[A-Za-z]+) Essence(?: x(?<amount>\\d+))?");
    /**
     * Group 1 is the shard's display name, e.g. "Foo Bar" from "Foo Bar Shard x3", and is used for
     * the name-based bazaar lookups.
     */
    static final Pattern SHARD = Pattern.compile("([A-Za-z ]+) Shard(?: x(?<amount>\\d+))?");
    /**
     * The US locale groups with commas, so 1234567 is formatted as "1,234,567".
     */
    static final NumberFormat NUMBER = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Items with these ids are skipped: they add nothing and do not mark the result incomplete.
     */
    static final Set<String> WORTHLESS_ITEMS = Set.of(
            "DUNGEON_DISC_1", "DUNGEON_DISC_2", "DUNGEON_DISC_3", "DUNGEON_DISC_4", "DUNGEON_DISC_5",
            "MAXOR_THE_FISH", "STORM_THE_FISH", "GOLDOR_THE_FISH",
            "ENCHANTMENT_ULTIMATE_NO_PAIN_NO_GAIN_1", "ENCHANTMENT_ULTIMATE_NO_PAIN_NO_GAIN_2",
            "ENCHANTMENT_ULTIMATE_NO_PAIN_NO_GAIN_3", "ENCHANTMENT_ULTIMATE_NO_PAIN_NO_GAIN_4",
            "ENCHANTMENT_ULTIMATE_NO_PAIN_NO_GAIN_5", "ENCHANTMENT_ULTIMATE_COMBO_1",
            "ENCHANTMENT_ULTIMATE_COMBO_2", "ENCHANTMENT_ULTIMATE_COMBO_3",
            "ENCHANTMENT_ULTIMATE_COMBO_4", "ENCHANTMENT_ULTIMATE_COMBO_5",
            "ENCHANTMENT_ULTIMATE_BANK_1", "ENCHANTMENT_ULTIMATE_BANK_2",
            "ENCHANTMENT_ULTIMATE_BANK_3", "ENCHANTMENT_ULTIMATE_BANK_4",
            "ENCHANTMENT_ULTIMATE_BANK_5", "ENCHANTMENT_ULTIMATE_JERRY_1",
            "ENCHANTMENT_ULTIMATE_JERRY_2", "ENCHANTMENT_ULTIMATE_JERRY_3",
            "ENCHANTMENT_ULTIMATE_JERRY_4", "ENCHANTMENT_ULTIMATE_JERRY_5",
            "ENCHANTMENT_FEATHER_FALLING_6", "ENCHANTMENT_FEATHER_FALLING_7",
            "ENCHANTMENT_FEATHER_FALLING_8", "ENCHANTMENT_FEATHER_FALLING_9",
            "ENCHANTMENT_FEATHER_FALLING_10", "ENCHANTMENT_INFINITE_QUIVER_6",
            "ENCHANTMENT_INFINITE_QUIVER_7", "ENCHANTMENT_INFINITE_QUIVER_8",
            "ENCHANTMENT_INFINITE_QUIVER_9", "ENCHANTMENT_INFINITE_QUIVER_10");
    /**
     * Keys are whole lore lines after color stripping; only an exact match selects a key id.
     */
    private static final Map<String, String> KUUDRA_KEY_NAMES = Map.of(
            "Kuudra Key", "KUUDRA_TIER_KEY",
            "Hot Kuudra Key", "KUUDRA_HOT_TIER_KEY",
            "Burning Kuudra Key", "KUUDRA_BURNING_TIER_KEY",
            "Fiery Kuudra Key", "KUUDRA_FIERY_TIER_KEY",
            "Infernal Kuudra Key", "KUUDRA_INFERNAL_TIER_KEY");
    /**
     * Coin part of each key's price; the ENCHANTED_MYCELIUM count and two CORRUPTED_NETHER_STAR
     * are added on top in kuudraKeyCost.
     */
    private static final Map<String, Integer> KUUDRA_KEY_COIN_COST = Map.of(
            "KUUDRA_TIER_KEY", 200_000,
            "KUUDRA_HOT_TIER_KEY", 400_000,
            "KUUDRA_BURNING_TIER_KEY", 750_000,
            "KUUDRA_FIERY_TIER_KEY", 1_500_000,
            "KUUDRA_INFERNAL_TIER_KEY", 3_000_000);
    private static final Map<String, Integer> KUUDRA_KEY_INGREDIENT = Map.of(
            "KUUDRA_TIER_KEY", 2,
            "KUUDRA_HOT_TIER_KEY", 4,
            "KUUDRA_BURNING_TIER_KEY", 16,
            "KUUDRA_FIERY_TIER_KEY", 40,
            "KUUDRA_INFERNAL_TIER_KEY", 80);
    private static final String KUUDRA_INGREDIENT = "ENCHANTED_MYCELIUM";
    /**
     * Written by the tick callback and read by draw; null means nothing is drawn.
     */
    private Component profit;

    @Override
    public String getListenerName() {
        return "DungeonChestProfit";
    }

    @Override
    public void registerListeners() {
        ScreenEvents.AFTER_INIT.register(this::afterInit);
    }

    /**
     * Callbacks are registered per screen instance, so they stop when this screen is gone.
     */
    private void afterInit(Minecraft mc, Screen screen, int scaledWidth, int scaledHeight) {
        if (!(screen instanceof ContainerScreen container)) return;
        if (!ConfigManager.dungeonChestProfit.getValue() || !ToolList.isInSkyblock()) return;
        var type = chestType(container.getTitle().getString().trim());
        if (type == null) return;
        // Cleared so a value left from a previous chest is not drawn before this screen's first
        // tick.
        profit = null;
        ScreenEvents.afterTick(screen).register(ignored -> profit = compute(container, type));
        ScreenEvents.afterExtract(screen).register((ignored, graphics, mouseX, mouseY, delta) -> draw(screen, graphics));
        ScreenEvents.remove(screen).register(ignored -> profit = null);
    }

    private enum ChestType { DUNGEON, KUUDRA }

    private static ChestType chestType(String title) {
        if (DUNGEON_CHESTS.contains(title)) return ChestType.DUNGEON;
        if (KUUDRA_CHESTS.contains(title)) return ChestType.KUUDRA;
        return null;
    }

    /**
     * Only the chest's own rows * 9 slots are read, not the player inventory. With 5 rows there
     * are 45 slots, index 50 is out of range, and the method returns null. With 6 rows there are
     * 54 slots, and it returns null until slots 31 and 50 both hold items.
     */
    private Component compute(ContainerScreen container, ChestType type) {
        try {
            ChestMenu menu = container.getMenu();
            var rows = menu.getRowCount();
            if (rows * 9 <= 50) return null;
            var slots = menu.slots.subList(0, rows * 9);
            if (slots.get(31).getItem().isEmpty() || slots.get(50).getItem().isEmpty()) {
                return null;
            }

            double total = 0;
            boolean incomplete = false;
            for (Slot slot : slots) {
                ItemStack stack = slot.getItem();
                if (stack.isEmpty()) continue;
                var name = stack.getHoverName().getString();
                var apiId = ToolList.getInstance().tryGetSkyblockItemApiId(stack);
                // Items with no api id, or whose name contains Essence or Shard, take the
                // name-based path; anything there that matches none of the cases is skipped
                // without marking incomplete.
                if (apiId.isEmpty() || name.contains("Essence") || name.contains("Shard")) {
                    if (name.contains("Essence")) {
                        var match = ESSENCE.matcher(name);
                        if (match.matches()) {
                            var amount = amount(match);
                            // The api id is used when present; otherwise "Undead Essence" yields
                            // "ESSENCE_UNDEAD".
                            var bazaarId = apiId.isEmpty()
                                    ? "ESSENCE_" + match.group("type").toUpperCase(Locale.ENGLISH)
                                    : apiId;
                            var price = PriceDataManager.getPrice(bazaarId, false, false);
                            if (price == null) {
                                incomplete = true;
                                continue;
                            }
                            total += price * amount;
                            continue;
                        }
                    }

                    // Names containing "Reroll" skip shard pricing and fall through to the later
                    // checks.
                    if (name.contains("Shard") && !name.contains("Reroll")) {
                        var match = SHARD.matcher(name);
                        if (match.matches()) {
                            var amount = amount(match);
                            var bazaarId = apiId;
                            // Lookup order is api id, then PriceDataManager's display-name map,
                            // then AttributeShardRegistry with the trimmed name; if all fail the
                            // result is marked incomplete.
                            if (bazaarId.isEmpty()) bazaarId = PriceDataManager.getShardBazaarIdByDisplayName(match.group(1));
                            if (bazaarId == null || bazaarId.isEmpty()) {
                                bazaarId = AttributeShardRegistry.getBazaarNameByDisplayName(match.group(1).trim());
                            }
                            var price = bazaarId == null || bazaarId.isEmpty()
                                    ? null : PriceDataManager.getPrice(bazaarId, false, false);
                            if (price == null) {
                                incomplete = true;
                                continue;
                            }
                            total += price * amount;
                            continue;
                        }
                    }

                    // For dungeon chests the first "N Coins" lore line is subtracted, and no such
                    // line means no cost. For Kuudra chests the key cost is subtracted and may
                    // mark the result incomplete.
                    if (name.contains("Open Reward Chest")) {
                        if (type == ChestType.DUNGEON) {
                            var match = matchCoinCost(stack);
                            if (match != null) {
                                // Non-digits are removed, so "1,000,000" becomes 1000000.
                                total -= Integer.parseInt(match.group(1).replaceAll("\\D", ""));
                            }
                            continue;
                        }

                        var cost = kuudraKeyCost(stack);
                        total -= cost.value();
                        incomplete |= !cost.complete();
                    }
                    continue;
                }
                if (WORTHLESS_ITEMS.contains(apiId)) continue;
                var price = PriceDataManager.getPrice(apiId, false, false);
                if (price == null) {
                    incomplete = true;
                    continue;
                }
                total += price * stack.getCount();
            }

            return profitComponent(total, incomplete);
        } catch (Exception ex) {
            // Any exception is logged and null is returned, which hides the overlay until a later
            // tick succeeds.
            logger.warn("计算箱子利润失败", ex);
            return null;
        }
    }

    /**
     * A missing or empty "amount" group counts as 1.
     */
    static int amount(Matcher match) {
        var amountValue = match.group("amount");
        return amountValue == null || amountValue.isEmpty() ? 1 : Integer.parseInt(amountValue);
    }

    private static Matcher matchCoinCost(ItemStack stack) {
        for (Component line : loreLines(stack)) {
            var match = COIN_COST.matcher(strip(line));
            if (match.matches()) return match;
        }
        return null;
    }

    record KuudraCost(double value, boolean complete) {}

    /**
     * The first lore line that names a known key decides the cost; with no such line the cost is 0
     * and complete.
     */
    private KuudraCost kuudraKeyCost(ItemStack openButton) {
        for (Component line : loreLines(openButton)) {
            KuudraCost cost = kuudraKeyCost(strip(line));
            if (cost != null) return cost;
        }
        return new KuudraCost(0, true);
    }

    /**
     * Example for "Hot Kuudra Key" with mycelium at 1,000 and a nether star at 50,000: 400,000 + 4
     * × 1,000 + 2 × 50,000 = 504,000. A missing price leaves its part out and sets complete to
     * false. Unknown names return null, so the caller tries the next line.
     */
    static KuudraCost kuudraKeyCost(String keyName) {
        String keyId = KUUDRA_KEY_NAMES.get(keyName);
        if (keyId == null) return null;

        double value = KUUDRA_KEY_COIN_COST.getOrDefault(keyId, 0);
        boolean complete = true;
        Double ingredientPrice = PriceDataManager.getPrice(KUUDRA_INGREDIENT, false, false);
        if (ingredientPrice == null) {
            complete = false;
        } else {
            value += ingredientPrice * KUUDRA_KEY_INGREDIENT.getOrDefault(keyId, 0);
        }

        Double netherStarPrice = PriceDataManager.getPrice("CORRUPTED_NETHER_STAR", false, false);
        if (netherStarPrice == null) {
            complete = false;
        } else {
            value += netherStarPrice * 2;
        }
        return new KuudraCost(value, complete);
    }

    static List<Component> loreLines(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? List.of() : lore.lines();
    }

    static String strip(Component line) {
        return ToolList.getInstance().deleteColorCode(line.getString()).trim();
    }

    /**
     * The value is rounded first. Positives get " +" and negatives keep NumberFormat's minus, so
     * -1234.6 becomes " -1,235 Coins". The incomplete color overrides the positive, negative or
     * zero color.
     */
    private static Component profitComponent(double profit, boolean incomplete) {
        long rounded = Math.round(profit);
        String text = (rounded > 0 ? " +" : " ") + NUMBER.format(rounded) + " Coins";
        int color = incomplete ? 0xFFFFFF55 : rounded > 0 ? 0xFF55FF55 : rounded < 0 ? 0xFFFF5555 : 0xFFAAAAAA;
        return Component.literal(text).withColor(color);
    }

    /**
     * Rebuilds the standard chest GUI bounds: 176 wide and 114 + 18 per row tall, so 6 rows give
     * 222. The text is right-aligned 4 px inside the right edge and 6 px below the top.
     */
    private void draw(Screen screen, GuiGraphicsExtractor graphics) {
        Component text = profit;
        if (text == null) return;
        var rows = ((ContainerScreen) screen).getMenu().getRowCount();
        var imageHeight = 114 + rows * 18;
        var guiLeft = (screen.width - 176) / 2;
        var guiTop = (screen.height - imageHeight) / 2;
        var x = guiLeft + 176 - 4 - mc.font.width(text);
        graphics.text(mc.font, text, x, guiTop + 6, 0xFFFFFFFF);
    }
}
