// Stand-in for Minecraft's KeyEvent (host program, not rebuilt): a key press.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }

    public int shortcutKey() {
        return key;
    }
}
