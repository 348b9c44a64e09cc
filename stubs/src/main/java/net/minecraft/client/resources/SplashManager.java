// Stand-in for Minecraft's SplashManager (host program, not rebuilt): the title screen's splash text; the host has none.
package net.minecraft.client.resources;

import net.minecraft.network.chat.Component;

public class SplashManager {
    public Component getSplash() {
        return null;
    }
}
