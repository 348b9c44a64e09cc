/*
 * Hands the next screen to finish initializing to every callback made by createScreenListener.
 * After each screen's init, all pending callbacks get that screen through setScreen and the list
 * is emptied, so each callback receives exactly one screen. A lock on the list guards it between
 * callers adding callbacks and the init handler.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import pers.XiaoShadiao.skydiao.utils.PageSwitchCallback;

public class SyncScreenListener extends AbstractListener{

    @Override
    public String getListenerName() {
        return "SyncScreenListener";
    }

    @Override
    public void registerListeners() {
        ScreenEvents.AFTER_INIT.register(this::afterInit);
    }
    /**
     * Callbacks still waiting for a screen; also used as the lock.
     */
    private final List<PageSwitchCallback> screenListeners = new ArrayList<>();
    private void afterInit(Minecraft minecraft, Screen screen, int scaledWidth, int scaledHeight) {
        synchronized (screenListeners) {
            screenListeners.forEach(pageSwitchCallback -> pageSwitchCallback.setScreen(screen));
            screenListeners.clear();
        }
    }

    /**
     * The returned callback is filled on the next screen init after this call, not by any screen
     * that is already open.
     */
    public PageSwitchCallback createScreenListener() {
        PageSwitchCallback screenListener = new PageSwitchCallback();
        synchronized (screenListeners) {
            screenListeners.add(screenListener);
        }
        return screenListener;
    }
}
