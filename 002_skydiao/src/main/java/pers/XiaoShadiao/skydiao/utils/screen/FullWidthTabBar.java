/*
 * Builds a tab bar whose tab buttons are stretched to share the screen width evenly, leaving a
 * 14-pixel margin on each side. The nested builder, reached only through builder2, wraps each
 * added tab in a MenuTabButton at a fixed bar height of 24 and hands immutable copies of the
 * button and tab lists to the bar.
 */
package pers.XiaoShadiao.skydiao.utils.screen;

import com.google.common.collect.ImmutableList;

import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.tabs.MenuTabBar;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

public class FullWidthTabBar extends MenuTabBar
{
	public FullWidthTabBar(int x, int y, int width, int height, TabManager tabManager, ImmutableList<TabButton> tabButtons, ImmutableList<Tab> tabs)
	{
		super(x, y, width, height, tabManager, tabButtons, tabs);
	}
	
	@Override
	public void arrangeElements(int width)
	{
		this.width = width;
		// 28 pixels are held back, 14 per side; with width 300 the tabs share 272, so four tabs
		// get 68 each after rounding to a multiple of 2.
		int tabsWidth = width - 28;
		int tabWidth = Mth.roundToward(tabsWidth / tabs.size(), 2);
		for (TabButton tabButton : this.tabButtons) tabButton.setWidth(tabWidth);
		
		layout.arrangeElements();
		// Centres the row: (300 - 272) / 2 gives an x of 14.
		layout.setX(Mth.roundToward((width - tabsWidth) / 2, 2));
		layout.setY(0);
	}
	
	public static Builder builder2(TabManager tabManager, int width)
	{
		return new Builder(tabManager, width);
	}
	
	public static class Builder extends TabNavigationBar.Builder
	{
		
		@SuppressWarnings("unused")
		private Builder(TabManager tabManager, int width)
		{
			super(tabManager, 0, 0, width, 24);
		}
		
		public Builder addTab(Tab tab)
		{
			// Each tab gets its own MenuTabButton at x 0, sized to the builder's height.
			super.addTab(new MenuTabButton(this.tabManager, tab, 0, this.height), tab);
			return this;
		}
		
		public Builder addTabs(Tab... tabs)
		{
			for (Tab tab : tabs)
			{
				this.addTab(tab);
			}
			return this;
		}
		
		@Override
		public @NotNull FullWidthTabBar build()
		{
			return new FullWidthTabBar(
					this.x,
					this.y,
					this.width,
					this.height,
					this.tabManager,
					ImmutableList.copyOf(this.tabButtons),
					ImmutableList.copyOf(this.tabs)
			);
		}
	}
}
