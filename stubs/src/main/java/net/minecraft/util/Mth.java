// Stand-in for Minecraft's Mth (host program, not rebuilt): only what this project calls.
package net.minecraft.util;

public class Mth {
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** value rounded up to a multiple of factor. */
    public static int roundToward(int value, int factor) {
        return (value + factor - 1) / factor * factor;
    }

    /** start to end by delta, delta held within 0..1. */
    public static float clampedLerp(float delta, float start, float end) {
        return start + Math.max(0.0F, Math.min(1.0F, delta)) * (end - start);
    }
}
