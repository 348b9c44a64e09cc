/*
 * Everything the IRC client asks of the mod. ChatClientManager reads these getters on its
 * connection thread and in its tick listener.
 */
package pers.XiaoShadiao.skydiao.ircinner.api.v1;

import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * IRC客户端向模组要的一切: 身份, 验证, 收到的包交给谁, 各项开关和翻译.
 */
public interface IIRCConfig {
    /**
     * Sent as the message of the join packet.
     */
    String getClientNameAndVersion();

    /** 连接后以自己的UUID调用, 抛出异常则断开连接. */
    Consumer<UUID> getAuthConsumer();

    /** 验证通过并加入之后调用. */
    Runnable getOnInit();

    /** 不属于玩家列表和聊天的包. */
    Consumer<ChatPacket> getExtraPacketConsumer();

    /** 连接断开时调用, 参数是断开的原因. */
    Consumer<Throwable> getOnClose();

    IHypixelOnlineInfo getHypixelOnlineInfo();

    boolean enableSpecialLog();

    boolean showHeadIcon();

    /**
     * Called with the sender name of each incoming packet; true drops the packet.
     */
    boolean isPlayerBlocked(String playerName);

    boolean enableCommandTip();

    boolean enableJoinTip();

    boolean enableAFKTip();

    boolean enableMacroCheckTip();

    /**
     * Takes keys such as "xsdchat.join" or "xsdchat.notconnected" and returns the text to show.
     */
    Function<String, String> getTranslator();

    BiFunction<String, String[], String> getTranslatorWithArgs();

    /** join, leave和get_players包. */
    Consumer<ChatPacket> getPlayerListConsumer();

    /** 有人在聊天里提到自己时调用. */
    Runnable getMentionNotifier();

    /**
     * Polled every client tick; each change is sent once as an afk packet.
     */
    boolean isAFK();

    /**
     * 玩家在Hypixel上的状态.
     */
    interface IHypixelOnlineInfo {
        boolean hasStatus();
    }
}
