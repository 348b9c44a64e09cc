package pers.XiaoShadiao.skydiao.utils.screen;

import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;

/**
 * Tab button of FullWidthTabBar; its width and position are set by FullWidthTabBar.arrangeElements.
 */
public class MenuTabButton extends TabButton
{
	public MenuTabButton(TabManager tabManager, Tab tab, int width, int height)
	{
		super(tabManager, tab, width, height);
	}
}
