/*
 * Base class for client listeners and holder of shared static state. Each listener is a Thread, so
 * it can do work in run. The static fields hold the logger, the client instance, a tick-delayed
 * task runner and the single instances of listeners used from several places. DelayTickExecutor
 * hooks the end-of-tick event when these statics are initialized, and runs each queued task once
 * its tick count runs out.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMiscMessageListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.mining.MineshaftShareListener;

/**
 * 所有监听器的基类. 共用的监听器是这里的静态字段, 由SkyDiaoModClient创建并注册.
 */
public abstract class AbstractListener extends Thread {
    public static final Logger logger = LogManager.getLogger("skydiao");
    public static final Minecraft mc = Minecraft.getInstance();
    /**
     * Static fields initialize in declaration order, so this is built before the listener
     * constructors below run; its constructor registers the tick hook.
     */
    public static final DelayTickExecutor delayTickExecutor = new DelayTickExecutor();
    public static final AutoLoadoutListener autoLoadoutListener = new AutoLoadoutListener();
    public static final E2AMappingListener e2AMappingListener = new E2AMappingListener();
    public static final SlayerBossESPListener slayerBossESPListener = new SlayerBossESPListener();
    public static final WaypointListener waypointListener = new WaypointListener();
    public static final BasicListener basicListener = new BasicListener();
    public static final MineshaftShareListener mineshaftShareListener = new MineshaftShareListener();
    public static final SlayerTogetherListener slayerTogetherListener = new SlayerTogetherListener();
    public static final AutoUseItemListener autoUseItemListener = new AutoUseItemListener();
    public static final DungeonMiscMessageListener dungeonMiscMessageListener = new DungeonMiscMessageListener();
    public static final SyncScreenListener syncScreenListener = new SyncScreenListener();
    /** 支持自定义皮肤模型的适配器, IRC的ysm包交给它们. */
    public static final List<ICustomSkinModelLoader> modelLoaderAdapters = new ArrayList<>();
    public static final TooltipScrollController tooltipScrollController = new TooltipScrollController();
    public static final TitleChanger titleChanger = new TitleChanger();
    public static final SpmlLoaderAdapter spmlLoaderAdapter = new SpmlLoaderAdapter();

    public abstract String getListenerName();

    public abstract void registerListeners();

    /**
     * 在客户端tick结束时执行延迟的任务.
     */
    public static class DelayTickExecutor {
        private final List<DelayedTask> tasks = new ArrayList<>();

        private DelayTickExecutor() {
            ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        }

        /** ticks个tick之后执行task. */
        public synchronized void delayExec(Runnable task, int ticks) {
            tasks.add(new DelayedTask(task, ticks));
        }

        private void tick() {
            // Due tasks are collected under the lock and run after it is released. A task can
            // therefore call delayExec without a ConcurrentModificationException, and other
            // threads are not blocked while tasks run; a task added that way waits for a later
            // tick.
            List<Runnable> due = new ArrayList<>();
            synchronized (this) {
                for (Iterator<DelayedTask> it = tasks.iterator(); it.hasNext(); ) {
                    DelayedTask task = it.next();
                    // Removed through the iterator, because removing from the list itself inside
                    // this loop would throw ConcurrentModificationException.
                    if (--task.ticksLeft <= 0) {
                        it.remove();
                        due.add(task.task);
                    }
                }
            }
            for (Runnable task : due) {
                try {
                    // Each task runs in its own try, so one failure is logged and the remaining
                    // due tasks still run this tick.
                    task.run();
                } catch (Exception e) {
                    logger.catching(e);
                }
            }
        }

        /**
         * ticksLeft is changed only inside tick's synchronized block.
         */
        private static class DelayedTask {
            private final Runnable task;
            private int ticksLeft;

            private DelayedTask(Runnable task, int ticksLeft) {
                this.task = task;
                this.ticksLeft = ticksLeft;
            }
        }
    }
}
