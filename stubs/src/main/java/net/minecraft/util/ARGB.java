// Stand-in for Minecraft's ARGB (host program, not rebuilt): packed colour helpers.
package net.minecraft.util;

public class ARGB {
    /** The colour with its alpha replaced. */
    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }
}
