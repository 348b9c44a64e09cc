/*
 * Adds a "Museum:" line to Skyblock tooltips for items MuseumDataManager marks as eligible,
 * reading "Donated" in bold green or "Not Donated" in bold red. A true "donated_museum" flag in
 * the item's custom data counts as donated; otherwise MuseumDataManager.isDonated decides. When
 * that returns null, no line is added.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.museum.MuseumDataManager;

public class MuseumTooltipListener extends AbstractListener {
    private static final ChatFormatting LABEL_COLOR = ChatFormatting.LIGHT_PURPLE;
    private static final ChatFormatting DONATED_COLOR = ChatFormatting.GREEN;
    private static final ChatFormatting NOT_DONATED_COLOR = ChatFormatting.RED;

    @Override
    public String getListenerName() {
        return "MuseumTooltipListener";
    }

    @Override
    public void registerListeners() {
        ItemTooltipCallback.EVENT.register(this::onItemTooltip);
    }

    private void onItemTooltip(ItemStack stack, Item.TooltipContext tooltipContext, TooltipFlag tooltipFlag, List<Component> lines) {
        if (!ConfigManager.itemMuseumDonateStateTooltip.getValue()) {
            return;
        }
        if (stack.isEmpty() || !ToolList.isInSkyblock()) {
            return;
        }
        String itemId = ToolList.getInstance().tryGetSkyblockItemId(stack);
        // Items with no Skyblock id or not eligible get no museum line.
        if (itemId.isEmpty() || !MuseumDataManager.isEligible(itemId)) {
            return;
        }
        // The local flag can only force "donated"; when it is false the manager's answer is used,
        // so it never marks an item as not donated.
        Boolean donated = isLocallyDonated(stack) ? Boolean.TRUE : MuseumDataManager.isDonated(itemId);
        if (donated == null) {
            return; // Donation state not known
        }
        ChatFormatting statusColor = donated ? DONATED_COLOR : NOT_DONATED_COLOR;
        String statusText = donated ? "✔ Donated" : "✖ Not Donated";

        MutableComponent line = Component.literal("Museum: ").withStyle(LABEL_COLOR);
        line.append(Component.literal(statusText).withStyle(statusColor, ChatFormatting.BOLD));
        lines.add(line);
    }

    private static boolean isLocallyDonated(ItemStack stack) {
        // An item without CUSTOM_DATA reads as CustomData.EMPTY, so a missing component, like a
        // missing key, gives false.
        CustomData customData = stack.getComponents().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag().getBooleanOr("donated_museum", false);
    }
}
