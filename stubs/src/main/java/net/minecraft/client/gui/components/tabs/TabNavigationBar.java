// Stand-in for Minecraft's TabNavigationBar (host program, not rebuilt): a row of tab buttons, one per tab.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.ImmutableList;

import net.minecraft.client.gui.components.TabButton;

public class TabNavigationBar {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected final TabManager tabManager;
    protected final ImmutableList<TabButton> tabButtons;
    protected final ImmutableList<Tab> tabs;
    protected final Row layout;

    public TabNavigationBar(int x, int y, int width, int height, TabManager tabManager, ImmutableList<TabButton> tabButtons, ImmutableList<Tab> tabs) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tabManager = tabManager;
        this.tabButtons = tabButtons;
        this.tabs = tabs;
        this.layout = new Row(tabButtons);
    }

    /**
     * The width is stored but not used for layout. The buttons keep their own widths and sit side
     * by side from the row's position, which starts at 0, 0. For example, buttons 100 and 80 wide
     * land at x 0 and x 100. The game's bar resizes the buttons to share the width and centres
     * them.
     */
    public void arrangeElements(int width) {
        this.width = width;
        layout.arrangeElements();
    }

    public List<TabButton> getTabButtons() {
        return tabButtons;
    }

    /** Places the buttons side by side from its own position. */
    public static class Row {
        private final List<TabButton> buttons;
        private int x;
        private int y;

        public Row(List<TabButton> buttons) {
            this.buttons = buttons;
        }

        public void arrangeElements() {
            int next = x;
            for (TabButton button : buttons) {
                button.setX(next);
                button.setY(y);
                next += button.getWidth();
            }
        }

        public void setX(int x) {
            this.x = x;
            arrangeElements();
        }

        public void setY(int y) {
            this.y = y;
            arrangeElements();
        }
    }

    public static class Builder {
        protected final TabManager tabManager;
        protected final int x;
        protected final int y;
        protected final int width;
        protected final int height;
        protected final List<TabButton> tabButtons = new ArrayList<>();
        protected final List<Tab> tabs = new ArrayList<>();

        protected Builder(TabManager tabManager, int x, int y, int width, int height) {
            this.tabManager = tabManager;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public Builder addTab(TabButton button, Tab tab) {
            tabButtons.add(button);
            tabs.add(tab);
            return this;
        }

        public TabNavigationBar build() {
            return new MenuTabBar(x, y, width, height, tabManager, ImmutableList.copyOf(tabButtons), ImmutableList.copyOf(tabs));
        }
    }
}
