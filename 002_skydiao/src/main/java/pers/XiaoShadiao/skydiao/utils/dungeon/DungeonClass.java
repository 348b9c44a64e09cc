/*
 * Lists the dungeon classes with a display name and a colour, and maps text such as a class name
 * taken from the tab list to one of them.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 地牢职业, 颜色用于标签和边框.
 */
public enum DungeonClass {
    /**
     * Colours are written as 0xAARRGGBB with full alpha.
     */
    HEALER("Healer", 0xFFFF55FF),
    MAGE("Mage", 0xFF55FFFF),
    BERSERK("Berserk", 0xFFFF5555),
    ARCHER("Archer", 0xFFFFAA00),
    TANK("Tank", 0xFF00AA00),
    UNKNOWN("Unknown", 0xFFAAAAAA);

    /** Tab栏里的队员行, 例如 "[46] Steve ♲ (Mage XXXVII)". */
    public static final Pattern TAB_PATTERN = Pattern.compile("\\[\\d+] (?:\\S+ )?(?<name>\\w{1,16})(?: \\S+)* \\((?<class>[A-Za-z]+)(?: [^)]*)?\\)");

    private final String displayName;
    private final int color;

    DungeonClass(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public static DungeonClass from(String name) {
        for (DungeonClass dungeonClass : values()) {
            // Matching ignores case and surrounding whitespace, so " mage " gives MAGE; any other
            // text gives UNKNOWN, and name must not be null.
            if (dungeonClass.displayName.toLowerCase(Locale.ROOT).equals(name.trim().toLowerCase(Locale.ROOT))) return dungeonClass;
        }
        return UNKNOWN;
    }

    public String displayName() {
        return displayName;
    }

    public int color() {
        return color;
    }
}
