/*
 * Client initializer that wires the mod together in one pass. It loads the config, fills LISTENERS
 * with shared and new listener objects, and adds /skydiao subcommands that reach some of those
 * objects. It then registers every listener and starts it as a daemon thread. After that it
 * registers the HUD elements, collects the root commands and hooks them to the client command
 * event, and starts the node graph, IRC, item repository, price and museum services. Subcommands
 * have to be queued before the command event fires, because SkydiaoCommand reads its list only
 * when it registers.
 */
package pers.XiaoShadiao.skydiao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.commands.BaseRootRunnableCommand;
import pers.XiaoShadiao.skydiao.commands.HHFPCommand;
import pers.XiaoShadiao.skydiao.commands.HHFindPartyCommand;
import pers.XiaoShadiao.skydiao.commands.HHRepartyCommand;
import pers.XiaoShadiao.skydiao.commands.HHStopAfterThisCarnivalCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoFPCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoFindPartyCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoRepartyCommand;
import pers.XiaoShadiao.skydiao.commands.SkydiaoStopAfterThisCarnivalCommand;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.AutoUseFireVeilWandListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.XiaoShadiaoIslandCosmetic;
import pers.XiaoShadiao.skydiao.eventbuslistener.AutoCombineEnchantbookListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.ChocolateFactoryShortcut;
import pers.XiaoShadiao.skydiao.eventbuslistener.ContainerStoragePreviewListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.EnchantedBookPreview;
import pers.XiaoShadiao.skydiao.eventbuslistener.ItemRarityRenderListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.quicknav.QuickNavListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.ItemPriceTooltipListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.MuseumTooltipListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.AutoPetToDynamicSpotListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.AutoTipListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.foraging.ForagingSweepToDynamicSpotListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.mining.MiningAbilitiesReadyListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.mining.ShaftHOTMSwitchListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonAutoGFSListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonChestProfitListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonDoorESPListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonLeapMenuListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMapScanListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonNoSwapItemInEndListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonPuzzleSolverListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonScoreListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonSecretWaypointListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.F7ArrowGridRenderListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.F7InactiveTerminalRenderListener;
import pers.XiaoShadiao.skydiao.hud.DeployableHUD;
import pers.XiaoShadiao.skydiao.hud.DungeonHUD;
import pers.XiaoShadiao.skydiao.hud.DynamicSpotHUD;
import pers.XiaoShadiao.skydiao.hud.MiningTabHUD;
import pers.XiaoShadiao.skydiao.hud.PickaxeAbilityHUD;
import pers.XiaoShadiao.skydiao.hud.QuiverHUD;
import pers.XiaoShadiao.skydiao.hud.StatusBarsHUD;
import pers.XiaoShadiao.skydiao.hud.XSDHUD;
import pers.XiaoShadiao.skydiao.eventbuslistener.NPCTrackerListener;
import pers.XiaoShadiao.skydiao.irc.XSDIRCConfig;
import pers.XiaoShadiao.skydiao.keybinds.KeyBindsManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.BlazeSlayerFirePillarRender;
import pers.XiaoShadiao.skydiao.eventbuslistener.BlockOverlayListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.EndermanSlayerBeaconRender;
import pers.XiaoShadiao.skydiao.eventbuslistener.EtherwarpPreviewerListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.RiftAutoDigMushroom;
import pers.XiaoShadiao.skydiao.eventbuslistener.NodeGraphTriggerListener;
import pers.XiaoShadiao.skydiao.screen.ContainerStoragePreviewScreen;
import pers.XiaoShadiao.skydiao.screen.QuickNavConfigScreen;
import pers.XiaoShadiao.skydiao.screen.WaypointSettingsScreen;
import pers.XiaoShadiao.skydiao.utils.PartyManager;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.itemprice.PriceDataManager;
import pers.XiaoShadiao.skydiao.utils.museum.MuseumDataManager;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.musicplayer.MusicListManager;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.NodeGraphManager;

/**
 * 模组的入口: 读取配置, 创建并注册所有监听器, 注册指令, 按键和HUD, 启动各项服务.
 */
public class SkyDiaoModClient implements ClientModInitializer {
    /**
     * Printed in the last startup log line of onInitializeClient.
     */
    public static final String VERSION = "1.0.0";
    /** 已注册的监听器. */
    public static final List<AbstractListener> LISTENERS = new ArrayList<>();
    /** 客户端指令. */
    public static final List<BaseRootRunnableCommand> COMMANDS = new ArrayList<>();
    /** HUD元素. */
    public static final List<XSDHUD> HUDS = new ArrayList<>();

    /**
     * Order matters here: the config is read first, subcommands are queued before the command
     * callback can run, and every listener object is created before the loop that starts them.
     */
    @Override
    public void onInitializeClient() {
        // Loaded before any listener or HUD is built, so an option read while they are constructed
        // already holds the file's value instead of its default.
        ConfigManager.load();
        LISTENERS.add(StatusManager.get());
        LISTENERS.add(new PartyManager());
        // Reading AbstractListener.basicListener, if no earlier line has done so, runs
        // AbstractListener's static initializers, which build the shared listeners and the tick
        // executor; all of that happens after the config load above.
        LISTENERS.add(AbstractListener.basicListener);
        LISTENERS.addAll(List.of(AbstractListener.e2AMappingListener, AbstractListener.slayerBossESPListener, AbstractListener.waypointListener,
                new BlazeSlayerFirePillarRender(), new EndermanSlayerBeaconRender(), new BlockOverlayListener(),
                new EtherwarpPreviewerListener(), new RiftAutoDigMushroom()));
        // /skydiao waypoint 打开路径点设置
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("waypoint").executes(context -> {
            // The screen change goes through mc.execute, the client's task executor, instead of
            // being made inline in the command handler; returning 1 reports success to Brigadier.
            AbstractListener.mc.execute(() -> AbstractListener.mc.gui.setScreen(new WaypointSettingsScreen()));
            return 1;
        }));
        // /skydiao quicknav 打开QuickNav配置
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("quicknav").executes(context -> {
            // Same pattern as above; the screen shown when the task runs is passed to the new
            // screen's constructor.
            AbstractListener.mc.execute(() -> AbstractListener.mc.gui.setScreen(new QuickNavConfigScreen(AbstractListener.mc.gui.screen())));
            return 1;
        }));
        // /skydiao storage 打开缓存的容器预览
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("storage").executes(context -> {
            AbstractListener.mc.execute(() -> AbstractListener.mc.gui.setScreen(new ContainerStoragePreviewScreen(AbstractListener.mc.gui.screen())));
            return 1;
        }));
        LISTENERS.add(new NodeGraphTriggerListener());
        LISTENERS.addAll(List.of(AbstractListener.tooltipScrollController, AbstractListener.titleChanger, AbstractListener.spmlLoaderAdapter));
        LISTENERS.addAll(List.of(AbstractListener.autoUseItemListener, new AutoUseFireVeilWandListener()));
        LISTENERS.add(new XiaoShadiaoIslandCosmetic());
        KeyBindsManager.registerKeyBinds();
        LISTENERS.addAll(List.of(new ItemPriceTooltipListener(), new MuseumTooltipListener()));
        LISTENERS.addAll(List.of(AbstractListener.autoLoadoutListener, new AutoTipListener(), new AutoPetToDynamicSpotListener(),
                new MiningAbilitiesReadyListener(), new ShaftHOTMSwitchListener(), new ForagingSweepToDynamicSpotListener()));
        // Kept in a local so that the tracknpc handlers below call the same instance that is
        // registered and started with the other listeners.
        NPCTrackerListener npcTracker = new NPCTrackerListener();
        LISTENERS.add(npcTracker);
        // /skydiao tracknpc track <id> 追踪NPC, /skydiao tracknpc cancel 取消追踪
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("tracknpc")
                .then(ClientCommandManager.literal("track").then(ClientCommandManager.argument("id", StringArgumentType.greedyString()).executes(context -> {
                    // greedyString takes the rest of the input, spaces included, as the id; for
                    // example, "/skydiao tracknpc track a b" passes "a b".
                    npcTracker.startTrackingNPC(StringArgumentType.getString(context, "id"));
                    return 1;
                })))
                .then(ClientCommandManager.literal("cancel").executes(context -> {
                    npcTracker.cancelTrackingNPC();
                    return 1;
                })));
        // /skydiao neu download 下载NEU物品仓库
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("neu").then(ClientCommandManager.literal("download").executes(context -> {
            // The start message prints at once; the download itself is asynchronous, and this
            // handler returns before it finishes.
            ToolList.printChatMessage(Component.literal("§a[小沙雕] §e正在下载NEU仓库..."));
            // whenComplete fires on whichever thread completes the future, so the result message
            // is posted back through mc.execute. throwable is null on success, and only then is
            // the item count read.
            NeuItemRepository.INSTANCE.download().whenComplete((unused, throwable) -> AbstractListener.mc.execute(() -> ToolList.printChatMessage(Component.literal(
                    throwable == null ? "§a[小沙雕] §aNEU仓库下载完成, 共 " + NeuItemRepository.INSTANCE.itemCount() + " 个物品"
                            : "§a[小沙雕] §cNEU仓库下载失败: " + throwable.getCause().getMessage()))));
            return 1;
        })));
        LISTENERS.addAll(List.of(AbstractListener.syncScreenListener, new QuickNavListener(), new ChocolateFactoryShortcut(),
                new ContainerStoragePreviewListener(), new ItemRarityRenderListener(), new EnchantedBookPreview()));
        // Held in a local for the same reason as npcTracker: the command has to drive the instance
        // that is registered and running.
        AutoCombineEnchantbookListener autoCombine = new AutoCombineEnchantbookListener();
        LISTENERS.add(autoCombine);
        // /skydiao autocombineenchantedbook 自动合成附魔书
        SkydiaoCommand.addSubCommand(ClientCommandManager.literal("autocombineenchantedbook").executes(context -> {
            autoCombine.startCombine();
            return 1;
        }));
        LISTENERS.addAll(List.of(new DungeonMapScanListener(), new DungeonDoorESPListener(), new DungeonLeapMenuListener(),
                new DungeonAutoGFSListener(), new DungeonNoSwapItemInEndListener(), new DungeonScoreListener(),
                new DungeonSecretWaypointListener(), new F7InactiveTerminalRenderListener(), new F7ArrowGridRenderListener(),
                new DungeonChestProfitListener(), AbstractListener.dungeonMiscMessageListener, new DungeonPuzzleSolverListener()));
        // Every listener is created above, before this loop. Each object must appear in LISTENERS
        // only once, because a second start on the same Thread throws IllegalThreadStateException.
        for (AbstractListener listener : LISTENERS) {
            listener.registerListeners();
            // 有自己线程的监听器(如地图扫描)在run()里工作
            listener.setDaemon(true);
            // setDaemon has to come before start, which otherwise throws
            // IllegalThreadStateException; as daemons, these threads do not keep the JVM alive.
            // AbstractListener passes no Runnable to Thread, so a listener that does not override
            // run has a thread that ends right away.
            listener.start();
            AbstractListener.logger.info("已注册监听器: {}", listener.getListenerName());
        }
        // HUD objects are collected first, and then each gets runRegister in list order; the two
        // addAll calls only group the dungeon HUDs apart from the rest.
        HUDS.addAll(List.of(XSDHUD.dungeonMapHUD, new DungeonHUD.ScoreHUD(), new DungeonHUD.CryptsHUD(), new DungeonHUD.DeathsHUD(),
                new DungeonHUD.SecretsHUD()));
        HUDS.addAll(List.of(XSDHUD.bigTitle, XSDHUD.starRailNotification, new DynamicSpotHUD(), new PickaxeAbilityHUD(),
                new MiningTabHUD(), new QuiverHUD(), new StatusBarsHUD(), new DeployableHUD()));
        HUDS.forEach(XSDHUD::runRegister);
        MusicListManager.registerCommands();
        // Each root command registers its own top-level literal, such as
        // skydiaostopafterthiscarnival, beside /skydiao.
        COMMANDS.addAll(List.of(new SkydiaoCommand(), new SkydiaoRepartyCommand(), new HHRepartyCommand(),
                new SkydiaoStopAfterThisCarnivalCommand(), new HHStopAfterThisCarnivalCommand()));
        COMMANDS.addAll(List.of(new SkydiaoFindPartyCommand(), new SkydiaoFPCommand(), new HHFPCommand(), new HHFindPartyCommand()));
        // Each time this callback runs, every root registers itself on the given dispatcher;
        // /skydiao picks up whatever subcommands have been queued by then.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> COMMANDS.forEach(command -> command.register(dispatcher)));
        // An IOException from the node graph setup is only logged, so startup continues without
        // the node graph.
        try {
            NodeGraphManager.INSTANCE.init();
        } catch (IOException e) {
            AbstractListener.logger.warn("节点图初始化失败", e);
        }
        // 在后台连接IRC, 连接失败不影响启动
        XSDIRCConfig.IRC.connect();
        // IRC连接时还没有玩家, 进入服务器后再读取组队信息
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ToolList.getInstance().updatePartyInfo());
        // 读取本地的NEU物品仓库
        NeuItemRepository.INSTANCE.refreshAsync(false).whenComplete((unused, throwable) -> {
            // Only a failure is logged; on success nothing further happens here.
            if (throwable != null) AbstractListener.logger.warn("NEU仓库读取失败: {}", throwable.getMessage());
        });
        // 拉取价格与博物馆数据
        PriceDataManager.init();
        MuseumDataManager.init();
        // Reaching this line means every step above has returned, although the asynchronous
        // downloads and reads may still be running.
        AbstractListener.logger.info("SkyDiao {} initialized.", VERSION);
    }
}
