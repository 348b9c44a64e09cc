// Stand-in for Minecraft's TabManager (host program, not rebuilt): keeps the tab that is shown.
package net.minecraft.client.gui.components.tabs;

public class TabManager {
    protected Tab currentTab;
}
