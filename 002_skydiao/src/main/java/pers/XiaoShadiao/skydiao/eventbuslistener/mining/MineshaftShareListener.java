/*
 * Shows another player's shared mineshaft as one chat line built from an incoming ChatPacket.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.mining;

import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 别人通过IRC分享的冰川矿井, 显示在聊天栏.
 */
public class MineshaftShareListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "MineshaftShareListener";
    }

    @Override
    public void registerListeners() {
    }

    public void onIRCMineshaftSharePacket(ChatPacket packet) {
        // Legacy § codes colour the parts: green tag and label, sharer name in yellow, the shared
        // packet.message in white.
        ToolList.printChatMessage(Component.literal("§a[XSDChat] ").append(packet.getDisplayPlayerName(true, "§e")).append(" §a分享了矿井: §f" + packet.message));
    }
}
