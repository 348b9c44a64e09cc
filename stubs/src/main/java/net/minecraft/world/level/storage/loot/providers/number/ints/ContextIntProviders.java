// Stand-in for Minecraft's ContextIntProviders (host program, not rebuilt): integer ranges for loot counts and rolls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public final class ContextIntProviders {
    private ContextIntProviders() {
    }

    public static IntRange between(int min, int max) {
        return new IntRange(min, max);
    }

    public static IntRange exactly(int value) {
        return new IntRange(value, value);
    }

    public static class IntRange {
        public final int min;
        public final int max;

        public IntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }
}
