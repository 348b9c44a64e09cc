/*
 * Appends price lines to Skyblock item tooltips. It first resolves an API id from the item, or,
 * inside a "Hunting Box" screen, from the item's display name. If bazaar data holds a product for
 * that id, it adds buy and sell prices and stops. Otherwise it adds lowest BIN, the 3-day average
 * and an estimated value from NetworthDataManager, each only when that source has a value. Every
 * price line shows the stack total, with the per-item price in gray when the stack holds more than
 * one item.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.itemprice.AttributeShardRegistry;
import pers.XiaoShadiao.skydiao.utils.itemprice.NetworthDataManager;
import pers.XiaoShadiao.skydiao.utils.itemprice.PriceDataManager;

public class ItemPriceTooltipListener extends AbstractListener {
    private static final boolean SHOW_ONE_DAY_AVERAGE = false;
    /**
     * Being true, the 3-day average lookup runs for every item that gets past the bazaar step.
     */
    private static final boolean SHOW_THREE_DAY_AVERAGE = true;
    private static final ChatFormatting LABEL_COLOR = ChatFormatting.GOLD;
    private static final ChatFormatting PRICE_COLOR = ChatFormatting.DARK_AQUA;

    @Override
    public String getListenerName() {
        return "ItemPriceTooltipListener";
    }

    @Override
    public void registerListeners() {
        ItemTooltipCallback.EVENT.register(this::onItemTooltip);
    }

    private void onItemTooltip(ItemStack stack, Item.TooltipContext tooltipContext, TooltipFlag tooltipFlag, List<Component> lines) {
        if (!ConfigManager.itemPriceTooltip.getValue()) {
            return;
        }
        if (stack.isEmpty() || !ToolList.isInSkyblock()) {
            return;
        }
        String itemId = ToolList.getInstance().tryGetSkyblockItemApiId(stack);
        if (itemId.isEmpty()) {
            itemId = resolveHuntingBoxShardId(stack);
            if (itemId.isEmpty()) {
                return;
            }
        }
        // Clamped to at least 1 so totals and the per-item split never use zero; a stack reporting
        // 0 is priced as 1.
        int count = Math.max(stack.getCount(), 1);

        if (PriceDataManager.isBazaarReady()) {
            PriceDataManager.BazaarProduct bazaarProduct = PriceDataManager.getBazaarProduct(itemId);
            if (bazaarProduct != null) {
                lines.add(priceLine("Bazaar Buy Price:", bazaarProduct.weightedBuyPrice(), count));
                lines.add(priceLine("Bazaar Sell Price:", bazaarProduct.bestBid(), count));
                // Bazaar items stop here, so they never get BIN, average or estimated-value lines.
                return;
            }
        }

        // If auction data isn't ready, only the BIN line is skipped; the average and the estimate
        // are still tried.
        if (PriceDataManager.isAuctionDataReady()) {
            Double bestBin = PriceDataManager.getLowestBin(itemId);
            if (bestBin != null) {
                lines.add(priceLine("Lowest BIN Price:", bestBin, count));
            }
        }
        if (SHOW_THREE_DAY_AVERAGE) {
            Double threeDayAverage = PriceDataManager.getAverage3Day(itemId);
            if (threeDayAverage != null) {
                lines.add(priceLine("3 Day Avg. Price:", threeDayAverage, count));
            }
        }
        // The estimate receives both the Skyblock item id and the resolved API id, which may be a
        // shard id from the Hunting Box lookup.
        double estimatedValue = NetworthDataManager.getEstimatedValue(
                stack,
                ToolList.getInstance().tryGetSkyblockItemId(stack),
                itemId,
                count
        );
        // A zero or negative estimate adds no line.
        if (estimatedValue > 0) {
            lines.add(estimatedValueLine(estimatedValue, count));
        }
    }

    private static String resolveHuntingBoxShardId(ItemStack stack) {
        Screen screen = ToolList.mc.gui.screen();
        // Outside a screen whose title contains "Hunting Box", this returns "", and the caller
        // then adds nothing to the tooltip.
        if (screen == null || !screen.getTitle().getString().contains("Hunting Box")) {
            return "";
        }
        String displayName = stack.getHoverName().getString();
        String shardId = AttributeShardRegistry.getBazaarNameByDisplayName(displayName);
        // AttributeShardRegistry is consulted first, with PriceDataManager as fallback; if both
        // return null, the result is "".
        if (shardId == null) {
            shardId = PriceDataManager.getShardBazaarIdByDisplayName(displayName);
        }
        return shardId == null ? "" : shardId;
    }

    private static Component priceLine(String label, Double perItemPrice, int count) {
        MutableComponent line = Component.literal(label + " ").withStyle(LABEL_COLOR);
        return line.append(formatPrice(perItemPrice, count));
    }

    private static Component estimatedValueLine(double totalPrice, int count) {
        MutableComponent line = Component.literal("Est. Item Value: ").withStyle(LABEL_COLOR);
        return line.append(formatPreCountedPrice(totalPrice, count));
    }

    private static Component formatPrice(Double perItemPrice, int count) {
        // A missing or non-positive price shows "No data" in red, so a bazaar product without a
        // valid price still gets its line.
        if (perItemPrice == null || perItemPrice <= 0) {
            return Component.literal("No data").withStyle(ChatFormatting.RED);
        }
        if (count <= 1) {
            return Component.literal(format(perItemPrice) + " Coins").withStyle(PRICE_COLOR);
        }

        // With a per-item price of 1234.5 and a count of 3 this yields "3,703.5 Coins (1,234.5
        // each)".
        MutableComponent totalLine = Component.literal(format(perItemPrice * count) + " Coins ").withStyle(PRICE_COLOR);
        return totalLine.append(Component.literal("(" + format(perItemPrice) + " each)").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Unlike formatPrice, the input is already the stack total, so the per-item figure comes from
     * dividing; 900 for 4 items gives "900.0 Coins (225.0 each)".
     */
    private static Component formatPreCountedPrice(double totalPrice, int count) {
        if (count <= 1) {
            return Component.literal(format(totalPrice) + " Coins").withStyle(PRICE_COLOR);
        }
        MutableComponent totalLine = Component.literal(format(totalPrice) + " Coins ").withStyle(PRICE_COLOR);
        return totalLine.append(Component.literal("(" + format(totalPrice / count) + " each)").withStyle(ChatFormatting.GRAY));
    }

    private static String format(double value) {
        // Locale.ENGLISH fixes comma grouping and a dot decimal on any system; 1234567.89 becomes
        // "1,234,567.9".
        return String.format(Locale.ENGLISH, "%1$,.1f", value);
    }
}
