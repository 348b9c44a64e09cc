/*
 * When a dungeon is active and the option is on, this listener watches incoming packets that set
 * the held hotbar slot; if the server moves the selection to index 8, it posts a chat notice and
 * schedules a switch back to the slot that was selected when the packet callback ran. All three
 * guards (config, dungeon status, packet type) must pass before the slot is examined, and every
 * path returns false.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.playerinput.InputSimulator;

/**
 * 在地牢中，服务端把手持物品切到第 9 格时，自动切换回原物品的监听器。
 */
public class DungeonNoSwapItemInEndListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "DungeonNoSwapItemInEndListener";
    }

    @Override
    public void registerListeners() {
        CustomFabricEvents.CLIENT_PACKET_EVENT.register(this::onPacket);
    }

    private boolean onPacket(Packet<?> packet, PacketListener packetListener, PacketProcessor packetProcessor) {

        if(!ConfigManager.dungeonautoswitchbackitem.getValue()){
            return false;
        }
        if(!StatusManager.get().isInDungeon()){
            return false;
        }
        if(!(packet instanceof ClientboundSetHeldSlotPacket setHeldSlotPacket)){
            return false;
        }


        // A record pattern with one unconstrained binding matches any ClientboundSetHeldSlotPacket
        // that reaches this point.
        boolean isSlotChange = switch (setHeldSlotPacket){
            case ClientboundSetHeldSlotPacket(var slot) -> true;
            default -> false;

        };
        if(isSlotChange){
            int hotbarSlot = setHeldSlotPacket.slot();

            // Index 8 is the ninth, last hotbar slot, counted from 0.
            if(hotbarSlot == 8 ) {
                ToolList.printChatMessage(Component.literal("§a[助手] 已自动切换回原物品。"));
                // The selection is read at callback time, and the lambda captures this value
                // rather than whatever is selected when the deferred switch runs.
                int originalSlot = mc.player.getInventory().getSelectedSlot();
                // The switch is handed to delayTickExecutor with a delay of 0 instead of being run
                // inside the packet callback.
                delayTickExecutor.delayExec(() -> InputSimulator.switchItem(originalSlot), 0);
            }
        }

        return false;
    }
}
