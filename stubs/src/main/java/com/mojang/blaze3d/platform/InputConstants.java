// Stand-in for Blaze3D's InputConstants (host program, not rebuilt): a keyboard or mouse key.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
