// Stand-in for Minecraft's KeyMapping (host program, not rebuilt): counts the presses the host gives it.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    private static void forAllKeyMappings(com.mojang.blaze3d.platform.InputConstants.Key key, java.util.function.Consumer<KeyMapping> action) {
    }

    public String getName() {
        return name;
    }

    /** The host calls this when the bound key is pressed. */
    public void click() {
        clickCount++;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == defaultKey;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
