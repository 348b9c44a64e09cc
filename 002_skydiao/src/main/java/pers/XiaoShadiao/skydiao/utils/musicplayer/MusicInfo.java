/*
 * Mutable holder for one track: its title, its singer and the mp3 URL the player downloads.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

/**
 * 一首音乐: 名字, 歌手和mp3的地址.
 */
public class MusicInfo {
    public String name;
    public String singer;
    public String url;

    public MusicInfo(String name, String singer, String url) {
        this.name = name;
        this.singer = singer;
        this.url = url;
    }
}
