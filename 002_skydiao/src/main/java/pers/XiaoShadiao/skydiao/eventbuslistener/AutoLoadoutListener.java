/*
 * Switches the HOTM loadout over several ticks. switchLoadout records the wanted index and
 * callback and sends /hotm. At the end of each client tick, onTick waits for a container screen,
 * left-clicks the first slot whose name matches the index, closes the menu and runs the callback.
 * A pendingIndex above zero marks a switch in progress, and it is reset to 0 on success, on
 * timeout or when there is no player. A second call before the first finishes overwrites the index
 * and callback, so only the latest request is carried out.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 切换HOTM的loadout: 打开/hotm, 等菜单出现后点击名为"Loadout N"的物品, 再关闭菜单.
 */
public class AutoLoadoutListener extends AbstractListener {
    /** 5秒内没等到菜单就放弃. */
    private static final int TIMEOUT_TICKS = 100;
    /**
     * Wanted loadout number, where 0 or less means nothing is pending, so switchLoadout with index
     * 0 sends the command but never clicks.
     */
    private int pendingIndex;
    private Runnable pendingCallback;
    /**
     * Counted up by onTick from 0, and on the 101st tick after the request the switch is dropped
     * without running the callback.
     */
    private int waitedTicks;

    @Override
    public String getListenerName() {
        return "AutoLoadoutListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    }

    /**
     * 切换到第index个loadout, 完成后调用callback(可以为null).
     */
    public void switchLoadout(int index, Runnable callback) {
        pendingIndex = index;
        pendingCallback = callback;
        waitedTicks = 0;
        ToolList.sendChatMessage("/hotm");
    }

    private void onTick(Minecraft client) {
        if (pendingIndex <= 0) return;
        if (++waitedTicks > TIMEOUT_TICKS || client.player == null) {
            pendingIndex = 0;
            return;
        }
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
        // "#?" accepts both "Loadout 2" and "Loadout #2", and \b keeps index 1 from matching
        // "Loadout 12".
        Pattern name = Pattern.compile("Loadout #?" + pendingIndex + "\\b");
        for (Slot slot : screen.getMenu().slots) {
            // Slots are checked in menu order with color codes stripped, and if none matches, the
            // next tick tries again until the timeout.
            if (!name.matcher(ToolList.getInstance().deleteColorCode(slot.getItem().getHoverName().getString())).find()) continue;
            // Button 0 with PICKUP acts as a left click on the matched slot.
            client.gameMode.handleContainerInput(screen.getMenu().containerId, slot.index, 0, ContainerInput.PICKUP, client.player);
            client.player.closeContainer();
            pendingIndex = 0;
            if (pendingCallback != null) pendingCallback.run();
            return;
        }
    }
}
