package pers.XiaoShadiao.skydiao;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

/**
 * 模组的入口: 读取配置, 创建并注册所有监听器, 注册指令, 按键和HUD, 启动各项服务.
 */
public class SkyDiaoModClient implements ClientModInitializer {
    public static final String VERSION = "1.0.0";
    /** 已注册的监听器. */
    public static final List<AbstractListener> LISTENERS = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        ConfigManager.load();
        LISTENERS.add(StatusManager.get());
        for (AbstractListener listener : LISTENERS) {
            listener.registerListeners();
            AbstractListener.logger.info("已注册监听器: {}", listener.getListenerName());
        }
        AbstractListener.logger.info("SkyDiao {} initialized.", VERSION);
    }
}
