// Stand-in for Minecraft's ComponentPath (host program, not rebuilt): a focus path; nothing of it is called.
package net.minecraft.client.gui;

public interface ComponentPath {
}
