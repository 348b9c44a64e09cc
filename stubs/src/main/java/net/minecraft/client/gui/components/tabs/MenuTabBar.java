// Stand-in for Minecraft's MenuTabBar (host program, not rebuilt): the tab bar of a menu screen.
package net.minecraft.client.gui.components.tabs;

import com.google.common.collect.ImmutableList;

import net.minecraft.client.gui.components.TabButton;

public class MenuTabBar extends TabNavigationBar {
    public MenuTabBar(int x, int y, int width, int height, TabManager tabManager, ImmutableList<TabButton> tabButtons, ImmutableList<Tab> tabs) {
        super(x, y, width, height, tabManager, tabButtons, tabs);
    }
}
