/*
 * Keeps one line-based JSON connection to a relay server on a daemon thread and routes incoming
 * packets to the IIRCConfig callbacks. run reads the auth packet, calls the auth consumer and
 * sends join and get_players. Only after that does it publish the writer that marks the client as
 * connected; close clears the writer again. Other threads write through trySendOrWarning.
 */
package pers.XiaoShadiao.skydiao.ircinner.api.v1;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 与IRC中继服务器的连接. 每个包是一行JSON; 连接后服务器发来auth包, 验证后发送join包并请求玩家列表.
 * 收到的包在连接线程上处理.
 */
public class ChatClientManager {
    /** 中继服务器的地址(主机:端口), 由设置skydiao.irc.address指定. */
    public static final String ADDRESS = System.getProperty("skydiao.irc.address", "localhost:25566");
    private static final Logger logger = LogManager.getLogger("skydiao-irc");
    private static final Gson GSON = new Gson();
    private final IIRCConfig config;
    /**
     * Set after the handshake and cleared by close; volatile so the tick thread sees the writer
     * that the connection thread publishes.
     */
    private volatile PrintWriter out;
    /** 上次发送的挂机状态. */
    private boolean afk;

    public ChatClientManager(IIRCConfig config) {
        this.config = config;
        // 每tick检查挂机状态, 变化时发送一次afk包
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Does nothing while disconnected, so a state change made offline is sent after the
            // next connection.
            if (!isConnected() || config.isAFK() == afk) return;
            ChatPacket packet = new ChatPacket();
            packet.packetType = "afk";
            // The check above lets only a mismatch through, so flipping afk makes it equal to
            // config.isAFK() again; the new value is sent as "true" or "false".
            packet.message = String.valueOf(afk = !afk);
            packet.initSender();
            trySendOrWarning(packet, false);
        });
    }

    /** 在后台连接, 连接失败或断开时调用getOnClose. */
    public void connect() {
        Thread thread = new Thread(this::run, "skydiao-irc");
        // Daemon, so an open connection does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isConnected() {
        return out != null;
    }

    private void run() {
        // The port follows the last colon. An address without a colon makes substring throw, which
        // ends in close like any other failure.
        int colon = ADDRESS.lastIndexOf(':');
        try (Socket socket = new Socket(ADDRESS.substring(0, colon), Integer.parseInt(ADDRESS.substring(colon + 1)));
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            // The first line must be an auth packet; anything else, or end of stream, stops the
            // connection before anything is sent.
            ChatPacket auth = GSON.fromJson(in.readLine(), ChatPacket.class);
            if (auth == null || !"auth".equals(auth.packetType)) throw new IOException("no auth request from " + ADDRESS);
            // An exception from the auth consumer ends the connection through the outer catch.
            config.getAuthConsumer().accept(Minecraft.getInstance().getUser().getProfileId());
            ChatPacket join = new ChatPacket();
            join.packetType = "join";
            join.message = config.getClientNameAndVersion();
            join.initSender();
            writer.println(GSON.toJson(join));
            ChatPacket getPlayers = new ChatPacket();
            getPlayers.packetType = "get_players";
            getPlayers.initSender();
            writer.println(GSON.toJson(getPlayers));
            // Published only after the handshake lines, so trySendOrWarning cannot write ahead of
            // join.
            this.out = writer;
            logger.info("IRC已连接: {}", ADDRESS);
            config.getOnInit().run();
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    handle(GSON.fromJson(line, ChatPacket.class));
                } catch (Exception e) {
                    logger.warn("IRC包处理失败: {}", line, e);
                }
            }
            close(new IOException("connection closed by " + ADDRESS));
        } catch (Exception e) {
            close(e);
        }
    }

    private void close(Throwable cause) {
        // Cleared before onClose runs, so the callbacks already see isConnected() as false.
        this.out = null;
        logger.warn("IRC已断开: {}", cause.toString());
        config.getOnClose().accept(cause);
    }

    private void handle(ChatPacket packet) {
        if (config.enableSpecialLog()) logger.info("IRC收到: {}", GSON.toJson(packet));
        // 屏蔽的玩家发来的包全部丢弃
        if (packet.sender != null && config.isPlayerBlocked(packet.sender)) return;
        packet.headIcon = config.showHeadIcon();
        switch (packet.packetType) {
            case "join", "leave", "get_players" -> {
                config.getPlayerListConsumer().accept(packet);
                // The tip appears only when an online player joins or leaves, never for list
                // replies.
                if (config.enableJoinTip() && !packet.packetType.equals("get_players") && !packet.isOffline()) {
                    ToolList.printChatMessage(Component.literal("§a[XSDChat] ").append(packet.getDisplayPlayerName(true, "§e"))
                            .append(" §a" + config.getTranslator().apply("xsdchat." + packet.packetType)));
                }
            }
            case "chat" -> {
                MutableComponent line = Component.literal("§a[XSDChat] ").append(packet.getDisplayPlayerName(true, "§e")).append("§f: " + packet.message);
                ToolList.printChatMessage(line);
                // A mention is any case-insensitive substring match of the player's own user name.
                if (packet.message.toLowerCase().contains(Minecraft.getInstance().getUser().getName().toLowerCase())) config.getMentionNotifier().run();
            }
            case "afk" -> {
                // The message, "true" or "false" when this class sent it, picks the translation
                // key.
                if (config.enableAFKTip()) ToolList.printChatMessage(Component.literal("§a[XSDChat] ").append(packet.getDisplayPlayerName(true, "§e"))
                        .append(" §a" + config.getTranslator().apply("xsdchat.afk." + packet.message)));
            }
            default -> config.getExtraPacketConsumer().accept(packet);
        }
    }

    /** 已连接时发送并返回true; 未连接时返回false, warning时在聊天栏提示. */
    public boolean trySendOrWarning(ChatPacket packet, boolean warning) {
        // Read once into a local so a concurrent close cannot null it between the check and the
        // write.
        PrintWriter writer = this.out;
        if (writer == null) {
            if (warning) ToolList.printChatMessage(Component.literal("§a[XSDChat] §c" + config.getTranslator().apply("xsdchat.notconnected")));
            return false;
        }
        // Serializes writes from different threads so two JSON lines cannot interleave on the
        // socket.
        synchronized (this) {
            writer.println(GSON.toJson(packet));
        }
        return true;
    }
}
