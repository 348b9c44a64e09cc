/*
 * Lets the player use the Fire Veil Wand with one key binding and toggle a repeating auto mode
 * with another. Both paths go through autoUseItemListener, which does the slot switch and the
 * click. A level change resets the cooldown and turns auto mode off.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.keybinds.KeyBindsManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class AutoUseFireVeilWandListener extends AbstractListener {

    private int cooldownTick = 0;
    private boolean autoUse = false;

    @Override
    public String getListenerName() {
        return "AutoUseFireVeilWandListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartClientTick);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
    }

    private void onUnload(Minecraft client, ClientLevel world) {
        this.cooldownTick = 0;
        this.autoUse = false;
    }

    private void onStartClientTick(Minecraft client) {
        // The while loops drain every press queued since the last tick. They run before the
        // cooldown check, so manual presses are never held back by it.
        while (KeyBindsManager.useFireVeilWandItem.consumeClick()) {
            useWand();
        }
        while (KeyBindsManager.toggleAutoUseFireVeilWand.consumeClick()) {
            switchAutoMode();
        }
        if (this.cooldownTick > 0) {
            this.cooldownTick--;
            return;
        }
        if (autoUse) {
            useWand();
            // After an auto use, the next 100 ticks only count down and the following tick uses
            // again, so there is one request every 101 ticks.
            this.cooldownTick = 100;
        }
    }

    public void useWand() {
        autoUseItemListener.startUseItem("FIRE_VEIL_WAND");
    }

    public void switchAutoMode() {
        // Flips the mode and reports the new state in chat.
        this.autoUse = !this.autoUse;
        ToolList.printChatMessage(
            Component.literal("§a[助手] "
                + (this.autoUse ? "已开启自动使用Fire Veil Wand" : "§c已关闭自动使用Fire Veil Wand"))
        );
    }
}
