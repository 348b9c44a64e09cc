// Stand-in for Minecraft's Tab (host program, not rebuilt): one page of a tabbed screen.
package net.minecraft.client.gui.components.tabs;

public interface Tab {
}
