/*
 * Passes a screen from one thread to another, once. The latch opens on the first setScreen, and
 * getScreen waits at most five seconds for it.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.screens.Screen;

/**
 * 等待下一个打开的界面: 由SyncScreenListener填入, 后台任务用getScreen()等待.
 */
public class PageSwitchCallback {
    private static final long TIMEOUT_SECONDS = 5;
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * volatile so the waiting thread sees a screen set on another thread.
     */
    private volatile Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        latch.countDown();
    }

    /** 等到界面打开为止, 超时返回null. */
    public Screen getScreen() throws InterruptedException {
        // Returns at once if setScreen already ran. The latch never re-arms, so later calls
        // overwrite the screen but do not wait.
        latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return screen;
    }
}
