/*
 * Shared floor check for listeners tied to one dungeon floor: the default method first requires
 * the dungeon status, then finds the first scoreboard line matching the floor pattern and compares
 * its number with getFloor.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 只在某一层地牢工作的监听器.
 */
public interface IDungeonListener {
    /**
     * Takes E, F or M with an optional number, so "The Catacombs (E)" gives floor 0 and "The
     * Catacombs (M7)" gives 7.
     */
    Pattern FLOOR_PATTERN = Pattern.compile(".*The Catacombs \\([EFM](\\d*)\\)");

    /** 监听器工作的层数, 入口为0. */
    int getFloor();

    /** 在地牢里, 且计分板上的层数(F或M)等于getFloor(). */
    default boolean isInCorrectDungeon() {
        if (!StatusManager.get().isInDungeon()) return false;
        for (String line : ToolList.getInstance().fetchScoreboardLinesNoColor()) {
            Matcher matcher = FLOOR_PATTERN.matcher(line);
            // Only the first matching line decides, and a missing number counts as 0.
            if (matcher.matches()) return (matcher.group(1).isEmpty() ? 0 : Integer.parseInt(matcher.group(1))) == getFloor();
        }
        return false;
    }
}
