// Stand-in for Minecraft's Util (host program, not rebuilt): only what this project calls.
package net.minecraft.util;

import java.util.function.Supplier;

public class Util {
    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
