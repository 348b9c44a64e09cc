// Stand-in for Minecraft's StringUtil (host program, not rebuilt): only what this project calls.
package net.minecraft.util;

public class StringUtil {
    /** A player name: 1 to 16 letters, digits or underscores. */
    public static boolean isValidPlayerName(String name) {
        return name.matches("[A-Za-z0-9_]{1,16}");
    }
}
