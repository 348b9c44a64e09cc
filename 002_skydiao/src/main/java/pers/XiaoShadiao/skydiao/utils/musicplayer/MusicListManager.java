/*
 * Keeps shared tracks in memory under rising integer ids and plays one by id through the
 * listensharemusic client subcommand. storeTempSharingMusic hands out ids from 0 upward and uses
 * each only once. Nothing in this class removes entries, so an id stays playable while the process
 * runs. jsonToMI turns a shared JSON object into a MusicInfo.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.commands.SkydiaoCommand;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 音乐列表: 别人分享的音乐按编号暂存, /skydiao listensharemusic <id> 用编号取出来播放.
 */
public class MusicListManager {
    private static final Map<Integer, MusicInfo> tempSharingMusic = new HashMap<>();
    private static int nextShareId = 0;

    public static MusicInfo jsonToMI(JsonObject jo) {
        // Throws if name, singer or url is missing, because there are no defaults.
        return new MusicInfo(jo.get("name").getAsString(), jo.get("singer").getAsString(), jo.get("url").getAsString());
    }

    /** 暂存一首分享的音乐, 返回它的编号. */
    public static synchronized int storeTempSharingMusic(MusicInfo musicInfo) {
        // Post-increment gives the first track id 0 and the next one 1, and synchronized keeps two
        // threads from getting the same id.
        int id = nextShareId++;
        tempSharingMusic.put(id, musicInfo);
        return id;
    }

    /** 编号不存在时返回null. */
    public static synchronized MusicInfo getTempSharingMusic(int id) {
        return tempSharingMusic.get(id);
    }

    /** 收听一首分享的音乐. */
    public static void listenShareMusic(int id) {
        MusicInfo musicInfo = getTempSharingMusic(id);
        // An unknown or negative id only prints an error in chat.
        if (musicInfo == null) {
            ToolList.printChatMessage(Component.literal("§a[小沙雕] §c找不到这首分享的音乐"));
            return;
        }
        ToolList.printChatMessage(Component.literal("§a[小沙雕] §a正在播放 §6" + musicInfo.name + " - " + musicInfo.singer));
        // play stops the current track first, so a second share replaces the one playing.
        MusicPlayer.play(musicInfo);
    }

    /** 注册 /skydiao listensharemusic <id>. */
    public static void registerCommands() {
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("listensharemusic")
                .then(ClientCommandManager.argument("id", integer()).executes(context -> {
                    listenShareMusic(getInteger(context, "id"));
                    // Returns 1 even when the id was not found; the failure shows only in chat.
                    return 1;
                })));
    }
}
