// Stand-in for Minecraft's Window (host program, not rebuilt): a fixed GUI size, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    private String title = "Minecraft";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
