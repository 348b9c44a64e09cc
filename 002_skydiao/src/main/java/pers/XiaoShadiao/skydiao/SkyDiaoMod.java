/*
 * Server-side initializer: it adds the enderman drop listener to the static list, then walks that
 * list once, having each listener register its hooks and logging each listener's name.
 */
package pers.XiaoShadiao.skydiao;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import pers.XiaoShadiao.skydiao.server.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.server.eventbuslistener.EndermanDropSomething;

/**
 * 模组的main入口: 创建并注册服务端监听器.
 */
public class SkyDiaoMod implements ModInitializer {
    /** 已注册的服务端监听器. */
    public static final List<AbstractListener> LISTENERS = new ArrayList<>();

    @Override
    public void onInitialize() {
        LISTENERS.add(new EndermanDropSomething());
        for (AbstractListener listener : LISTENERS) {
            listener.registerListeners();
            AbstractListener.logger.info("已注册服务端监听器: {}", listener.getListenerName());
        }
    }
}
