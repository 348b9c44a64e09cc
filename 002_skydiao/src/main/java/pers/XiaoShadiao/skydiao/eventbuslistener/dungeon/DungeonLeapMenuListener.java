/*
 * Swaps a container screen for a LeapOverlayScreen built from the same menu and title, but only
 * when the config toggle is on, the player is in a dungeon and the title mentions spirit leap. It
 * hooks into the REPLACE_SCREEN event and returns null in every other case.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.util.Locale;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.screen.LeapOverlayScreen;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

public class DungeonLeapMenuListener extends AbstractListener {

    @Override
    public String getListenerName() {
        return "DungeonLeapMenu";
    }

    @Override
    public void registerListeners() {
        CustomFabricEvents.REPLACE_SCREEN.register(this::replaceScreen);
    }

    private Screen replaceScreen(Screen screen) {
        if (!ConfigManager.dungeonLeapMenu.getValue()) return null;

        if (!(screen instanceof ContainerScreen containerScreen)) return null;

        if (!StatusManager.get().isInDungeon()) return null;

        String titleStr = containerScreen.getTitle().getString();
        // The match ignores case and surrounding spaces, so a title such as "Spirit Leap" passes.
        // Locale.ROOT keeps the lowercasing the same whatever the default locale is.
        if (!titleStr.trim().toLowerCase(Locale.ROOT).contains("spirit leap")) {
            return null;
        }

        return new LeapOverlayScreen(containerScreen.getMenu(), containerScreen.getTitle());
    }

}
