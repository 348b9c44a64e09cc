// Stand-in for Minecraft's FocusNavigationEvent (host program, not rebuilt): a focus move; nothing of it is called.
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
}
