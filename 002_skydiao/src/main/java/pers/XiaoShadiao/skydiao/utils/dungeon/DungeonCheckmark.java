/*
 * Translates map pixel colors into checkmark states: each constant stores its color byte, and
 * byColor scans every constant except NONE in declaration order, falling back to NONE when nothing
 * matches.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

/**
 * checkmark 的地图颜色。枚举自带 {@link #color} 字段。
 */
public enum DungeonCheckmark {
    NONE((byte) -1),
    WHITE(DungeonMapUtils.COLOR_WHITE_CHECK),
    GREEN(DungeonMapUtils.COLOR_GREEN_CHECK),
    RED(DungeonMapUtils.COLOR_RED_CROSS);

    public final byte color;

    DungeonCheckmark(byte color) {
        this.color = color;
    }

    public static DungeonCheckmark byColor(byte color) {
        for (DungeonCheckmark cm : values()) {
            if (cm != NONE && cm.color == color) {
                return cm;
            }
        }
        return NONE;
    }
}
