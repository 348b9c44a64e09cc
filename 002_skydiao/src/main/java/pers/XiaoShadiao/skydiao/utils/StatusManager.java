/*
 * Keeps the last location JSON the server returned for /locraw in one shared instance and answers
 * questions about it. Disconnecting or changing level clears it, and a level change queues a new
 * /locraw twenty ticks later. The next chat line shaped like that JSON replaces the stored object.
 * Until then every getter returns null and hasStatus is false.
 */
package pers.XiaoShadiao.skydiao.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.IIRCConfig;

/**
 * Hypixel上的位置, 来自/locraw的回复. 每次换世界后重新询问, 回复不显示在聊天栏.
 */
public class StatusManager extends AbstractListener implements IIRCConfig.IHypixelOnlineInfo {
    private static final StatusManager INSTANCE = new StatusManager();
    /**
     * Written by event callbacks and read by the getters, hence volatile; null means no reply has
     * arrived since the last clear.
     */
    private volatile JsonObject status;

    public static StatusManager get() {
        return INSTANCE;
    }

    @Override
    public String getListenerName() {
        return "StatusManager";
    }

    @Override
    public void registerListeners() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> status = null);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> {
            status = null;
            // 等服务器把玩家送进新世界后再问
            delayTickExecutor.delayExec(() -> ToolList.sendChatMessage("/locraw"), 20);
        });
        ClientReceiveMessageEvents.ALLOW_GAME.register(this::onChat);
    }

    private boolean onChat(Component message, boolean overlay) {
        String text = message.getString();
        // Only non-overlay lines that start with a brace and mention "server" are treated as the
        // reply; returning true lets every other line show normally.
        if (overlay || !text.startsWith("{") || !text.contains("\"server\"")) return true;
        try {
            status = JsonParser.parseString(text).getAsJsonObject();
            // Returning false keeps the parsed reply out of chat, while a line that fails to parse
            // falls to the catch and is shown.
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private String get(String key) {
        // Read once into a local so a clear between the null check and the lookup cannot cause a
        // NullPointerException.
        JsonObject status = this.status;
        return status != null && status.has(key) ? status.get(key).getAsString() : null;
    }

    public boolean hasStatus() {
        return status != null;
    }

    public String getServerID() {
        return get("server");
    }

    public String getType() {
        return get("gametype");
    }

    public String getMode() {
        return get("mode");
    }

    public String getLobbyName() {
        return get("lobbyname");
    }

    public boolean isInSkyblock() {
        return "SKYBLOCK".equals(getType());
    }

    public boolean isInDungeon() {
        return isInSkyblock() && "dungeon".equals(getMode());
    }
}
