package pers.XiaoShadiao.skydiao;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

import pers.XiaoShadiao.skydiao.commands.BaseRootRunnableCommand;
import pers.XiaoShadiao.skydiao.commands.HHRepartyCommand;
import pers.XiaoShadiao.skydiao.commands.HHStopAfterThisCarnivalCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoRepartyCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoStopAfterThisCarnivalCommand;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.PartyManager;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

/**
 * 模组的入口: 读取配置, 创建并注册所有监听器, 注册指令, 按键和HUD, 启动各项服务.
 */
public class SkyDiaoModClient implements ClientModInitializer {
    public static final String VERSION = "1.0.0";
    /** 已注册的监听器. */
    public static final List<AbstractListener> LISTENERS = new ArrayList<>();
    /** 客户端指令. */
    public static final List<BaseRootRunnableCommand> COMMANDS = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        ConfigManager.load();
        LISTENERS.add(StatusManager.get());
        LISTENERS.add(new PartyManager());
        for (AbstractListener listener : LISTENERS) {
            listener.registerListeners();
            AbstractListener.logger.info("已注册监听器: {}", listener.getListenerName());
        }
        COMMANDS.addAll(List.of(new SkydiaoCommand(), new SkydiaoRepartyCommand(), new HHRepartyCommand(),
                new SkydiaoStopAfterThisCarnivalCommand(), new HHStopAfterThisCarnivalCommand()));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> COMMANDS.forEach(command -> command.register(dispatcher)));
        AbstractListener.logger.info("SkyDiao {} initialized.", VERSION);
    }
}
