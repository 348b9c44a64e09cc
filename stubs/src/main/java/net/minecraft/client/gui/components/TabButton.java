// Stand-in for Minecraft's TabButton (host program, not rebuilt): the button of one tab in a tab bar.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.network.chat.Component;

public class TabButton extends AbstractWidget {
    protected final TabManager tabManager;
    protected final Tab tab;

    public TabButton(TabManager tabManager, Tab tab, int width, int height) {
        super(0, 0, width, height, Component.empty());
        this.tabManager = tabManager;
        this.tab = tab;
    }
}
