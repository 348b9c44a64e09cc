/*
 * Prints a Slayer invitation received over IRC into chat, as a green prefix followed by the
 * sender's name in yellow and the message in white. It registers no events of its own.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 别人通过IRC发出的一起打Slayer的邀请, 显示在聊天栏.
 */
public class SlayerTogetherListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "SlayerTogetherListener";
    }

    @Override
    public void registerListeners() {
    }

    public void onSlayerTogetherPacket(ChatPacket packet) {
        // §a, §e and §f are formatting codes for green, yellow and white text.
        ToolList.printChatMessage(Component.literal("§a[XSDChat] ").append(packet.getDisplayPlayerName(true, "§e")).append(" §a想一起打Slayer: §f" + packet.message));
    }
}
