/*
 * Every 200 client ticks, while the feature is enabled and the player is in a dungeon with no
 * screen open, counts the listed items in the inventory. If at least one slot is empty, it sends a
 * /gfs command for the first enabled item that is below its threshold. Only one item is requested
 * per check. The tick counter is also reset on purpose, so that checks are pushed back after a
 * screen closes and after each request.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class DungeonAutoGFSListener extends AbstractListener {
    /**
     * requiredCount is the threshold below which a refill is sent, getCount is the amount sent in
     * /gfs, and enabled reads the config at each check.
     */
    public record RequiredItem(String itemId, int requiredCount, int getCount, BooleanSupplier enabled){}
    private static final List<RequiredItem> items = List.of(
            new RequiredItem("SPIRIT_LEAP", 8, 5, ConfigManager.dungeonautogfsleap::getValue),
            new RequiredItem("SUPERBOOM_TNT", 30, 20, ConfigManager.dungeonautogfstnt::getValue),
            new RequiredItem("DUNGEON_DECOY", 30, 20, ConfigManager.dungeonautogfsdecoy::getValue),
            new RequiredItem("ENDER_PEARL", 8, 5, ConfigManager.dungeonautogfsenderpearl::getValue)
    );
    /**
     * Used only to skip inventory stacks whose id is not in the list.
     */
    private final Map<String, RequiredItem> idToItem = Util.make(() -> {
        Map<String, RequiredItem> map = new HashMap<>();
        items.forEach(i -> map.put(i.itemId, i));
        return map;
    });

    @Override
    public String getListenerName() {
        return "DungeonAutoGFSListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartClientTick);
    }

    private int tick = 0;

    private void onStartClientTick(Minecraft mc){
        if (ConfigManager.dungeonautogfs.getValue() && mc.level != null && mc.player != null && StatusManager.get().isInDungeon()) {
            if (mc.gui.screen() != null){
                // Setting the counter to 100 means the next check comes 100 ticks after the last
                // screen closes.
                tick = 100;
                return;
            };
            tick++;
            if (tick % 200 != 0) return;
            Object2IntMap<String> itemCount = new Object2IntOpenHashMap<>();
            // Ids that were never seen read as 0, so an item that is missing entirely counts as
            // short.
            itemCount.defaultReturnValue(0);
            boolean hasEmptySlot = false;
            for (ItemStack itemStack : mc.player.getInventory().getNonEquipmentItems()) {
                if (itemStack.isEmpty()) {
                    hasEmptySlot = true;
                    continue;
                };
                String itemId = ToolList.getInstance().tryGetSkyblockItemId(itemStack);
                if (itemId.isEmpty() || !idToItem.containsKey(itemId)) continue;
                // Stacks add up: two stacks of 4 SPIRIT_LEAP give 8, which meets the threshold of
                // 8.
                itemCount.put(itemId, itemCount.getInt(itemId) + itemStack.getCount());
            }
            // Nothing is requested without a free slot to receive it.
            if (!hasEmptySlot) return;
            for (RequiredItem requiredItem : items) {
                // The list order sets priority; for example, 3 leaps against a threshold of 8
                // sends "/gfs SPIRIT_LEAP 5" and stops there.
                if (requiredItem.requiredCount() > itemCount.getInt(requiredItem.itemId) && requiredItem.enabled.getAsBoolean()) {
                    ToolList.sendChatMessage("/gfs " + requiredItem.itemId + " " + requiredItem.getCount);
                    ToolList.printChatMessage(Component.literal("§a[小助手] §e自动从Sack拿取物品" + requiredItem.itemId));
                    // Setting the counter to 130 brings the next check 70 ticks later, so the next
                    // short item waits for that check.
                    tick = 130;
                    return;
                }
            }
        }
    }
}
