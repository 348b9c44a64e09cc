// Stand-in for Minecraft's NarratableEntry (host program, not rebuilt): a narrated element; the stand-in narrates nothing.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
