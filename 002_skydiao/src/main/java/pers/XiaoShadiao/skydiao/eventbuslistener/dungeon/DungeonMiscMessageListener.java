/*
 * Sends text to party chat through the /pc command with a fixed prefix, and registers no events.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 地牢里发给队友的消息, 如Leap提示.
 */
public class DungeonMiscMessageListener extends AbstractListener {
    /** 组队聊天里消息的前缀. */
    private static final String PREFIX = "[SkyDiao] ";

    @Override
    public String getListenerName() {
        return "DungeonMiscMessage";
    }

    @Override
    public void registerListeners() {
    }

    /** 在组队聊天里发一条带前缀的消息. */
    public void sendPrefixedMessage(String text) {
        // For example, sendPrefixedMessage("Leap") sends "/pc [SkyDiao] Leap".
        ToolList.sendChatMessage("/pc " + PREFIX + text);
    }
}
