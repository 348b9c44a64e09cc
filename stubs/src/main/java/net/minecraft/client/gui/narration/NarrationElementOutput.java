// Stand-in for Minecraft's NarrationElementOutput (host program, not rebuilt): narration output; nothing of it is called.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
