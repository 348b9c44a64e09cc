// Stand-in for Minecraft's Window (host program, not rebuilt): a fixed GUI size, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
