/*
 * Reads the text of each listed online player in the client's tab list, using the tab display name
 * when it is set and the profile name otherwise. Lines come either sorted into display order or in
 * the order the connection returns them, with or without formatting codes. With no connection,
 * every method returns an empty list.
 */
package pers.XiaoShadiao.skydiao.utils.tab;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * 读取玩家列表(Tab)中每一项显示的文字. 没有显示名的项用玩家名.
 */
public final class TabReader {
    /** Tab中显示的顺序: 先按列表顺序从大到小, 再按玩家名. */
    private static final Comparator<PlayerInfo> DISPLAY_ORDER = Comparator.comparingInt((PlayerInfo info) -> -info.getTabListOrder())
            .thenComparing(info -> info.getProfile().name(), String::compareToIgnoreCase);

    private TabReader() {
    }

    private static List<PlayerInfo> entries() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // The players are copied into a new list because getLines sorts it in place.
        return connection == null ? List.of() : new ArrayList<>(connection.getListedOnlinePlayers());
    }

    private static String text(PlayerInfo info) {
        return info.getTabListDisplayName() != null ? info.getTabListDisplayName().getString() : info.getProfile().name();
    }

    /** 带颜色代码, 按显示顺序. */
    public static List<String> getLines() {
        List<PlayerInfo> entries = entries();
        // Sorting happens before the text is read, so ties are broken by profile name even when a
        // display name is shown.
        entries.sort(DISPLAY_ORDER);
        return entries.stream().map(TabReader::text).toList();
    }

    /** 去掉颜色代码, 按服务器发来的顺序. */
    public static List<String> getNoColorLines() {
        return entries().stream().map(info -> ChatFormatting.stripFormatting(text(info))).toList();
    }

    /** 去掉颜色代码, 按显示顺序, 保留行首空格. */
    public static List<String> getOrderedNoColorLines() {
        // Codes are stripped after sorting, so the order still comes from tab order and profile
        // name, not from the stripped text.
        return getLines().stream().map(ChatFormatting::stripFormatting).toList();
    }
}
