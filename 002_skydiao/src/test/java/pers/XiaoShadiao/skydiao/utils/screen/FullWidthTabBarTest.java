/*
 * Starts the example host over a temporary game directory, then builds a FullWidthTabBar with
 * three empty tabs, lays it out at width 301 and checks each button's width and x position.
 */
package pers.XiaoShadiao.skydiao.utils.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FullWidthTabBarTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        ExampleHost.start(gameDir);
    }

    @Test
    void tabsShareTheWidthBetweenTheSideMargins() {
        FullWidthTabBar bar = FullWidthTabBar.builder2(new TabManager(), 301).addTabs(new Tab() {
        }, new Tab() {
        }, new Tab() {
        }).build();
        bar.arrangeElements(301);
        List<TabButton> buttons = bar.getTabButtons();
        assertEquals(3, buttons.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(92, buttons.get(i).getWidth());
            // Buttons sit side by side at 92 each: x is 14, 106 and 198, so the last ends at 290.
            assertEquals(14 + 92 * i, buttons.get(i).getX());
        }
    }
}
