/*
 * Downloads an mp3 from a URL and plays it in a background task. The current player is kept in a
 * class-wide field so that stop can close it.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javazoom.jl.player.Player;

import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 播放一首MusicInfo: 下载mp3, 用JLayer解码到OpenAlAudioDevice. 同时只放一首.
 */
public class MusicPlayer {
    /** 正在播放的音乐, 没有时为null. */
    static Player player;

    public static void play(MusicInfo musicInfo) {
        // The old track is stopped before the new download starts, and the new player is stored
        // only once its stream has opened.
        stop();
        ToolList.addThreadedTask(() -> {
            try (InputStream is = new BufferedInputStream(ToolList.getInstance().makeReqToURL(musicInfo.url))) {
                Player newPlayer = new Player(is, new OpenAlAudioDevice());
                // This locks the same class monitor as the synchronized stop, so stop sees the new
                // player.
                synchronized (MusicPlayer.class) {
                    player = newPlayer;
                }
                // play blocks this background task until the track ends or the player is closed.
                newPlayer.play();
            } catch (Exception e) {
                ToolList.getInstance().log.catching(e);
                ToolList.printChatMessage(Component.literal("§a[小沙雕] §c无法播放 §6" + musicInfo.name + " §c: " + e.getMessage()));
            }
        }, null);
    }

    public static synchronized void stop() {
        if (player != null) player.close();
        player = null;
    }
}
