/*
 * Builds a live model of the dungeon from the held map and the loaded world blocks, and publishes
 * it as a Snapshot in the static current field. On each counted client tick the main thread finds
 * the map, the player's map pixel and the entity named Mort, then interrupts the scan thread so it
 * runs one scanTick. scanTick locates the entrance room on the map, anchors physical cells at
 * Mort's cell, and matches the player's room against templates. When the xray option is on, it
 * also identifies other loaded cells and scans door blocks, then builds room and door views.
 * Secret progress arrives through action-bar packets and is stored per physical cell. scanTick and
 * reset both hold scanLock, so a world change cannot clear state halfway through a scan.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMapScanListener.Snapshot.DoorView;
import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMapScanListener.Snapshot.RoomView;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonCheckmark;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonMapUtils;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoom;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoomData;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoomType;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;

/**
 * Fields that the tick thread, the packet handler and the scan thread read without scanLock are
 * volatile. The maps of cells and the counters used only inside scanTick rely on scanLock instead.
 */
public class DungeonMapScanListener extends AbstractListener {
    //后台扫描间隔：识别成功用 5 tick，否则逐步放宽到 20 tick
    private static final int MAX_SCAN_INTERVAL = 20;
    /**
     * After a scan that matches the current room, the interval drops to 5 ticks. Each miss adds 5,
     * capped at 20. For example, a match followed by three misses gives 5, 10, 15, 20.
     */
    private static final int FAST_SCAN_INTERVAL = 5;
    private static final int SCAN_INTERVAL_STEP = 5;
    //普通房间未识别时的重试间隔
    private static final int RETRY_INTERVAL = 40;
    //入口房在地图上的最小边长（像素）
    private static final int MIN_ROOM_SIZE = 12;
    //动作栏中的秘密进度
    private static final Pattern SECRETS_PATTERN = Pattern.compile("(\\d{1,2})/(\\d{1,2}) Secrets");
    //换房后的这段时间内不记录秘密进度
    private static final int SECRET_PAUSE_TICKS = 40;
    //透视起始延迟与各形状模板预加载的间隔
    private static final int XRAY_START_DELAY = 100;
    /**
     * The TRAP and MINIBOSS templates are queued in shapeQueue and loaded one per 40 counted
     * ticks. The first loads at first-scan tick + 40 and the second at + 80.
     */
    private static final int SHAPE_INTERVAL = 40;
    //特殊类型房间未识别时的重试间隔
    private static final int SPECIAL_RETRY_INTERVAL = 10;
    //透视识别失败的格子隔这么久后重试
    private static final int XRAY_RETRY_TICKS = 400;

    //最新的扫描结果
    private static volatile Snapshot current;

    /**
     * Counted only on ticks where a level and player exist and the player is in a dungeon, so it
     * is not world time. reset never zeroes it, so every deadline is stored as tick plus an
     * offset.
     */
    private volatile long tick;
    //下次扫描的 tick
    private long nextScanTick;
    //扫描间隔（tick），在 5 到 20 之间调整
    private volatile int scanInterval = MAX_SCAN_INTERVAL;
    //本次扫描是否识别到了当前房间
    private boolean scanMatched;

    /**
     * onTick compares this by identity with mc.level to catch any level swap, including one not
     * reported by the level-change event.
     */
    private WeakReference<ClientLevel> lastLevel = new WeakReference<>(null);//弱引用，避免一直持有旧世界
    /**
     * Comes either from findMap in onTick or from a map stack in a slot packet, whichever happens
     * first while it is null.
     */
    private volatile MapItemSavedData map;
    /**
     * Written by the tick thread and copied once into a local at the start of scanTick, so one
     * scan works from one consistent pixel.
     */
    private volatile int[] playerPixel;

    /**
     * reset also takes this lock, so clearing the maps below can never interleave with a running
     * scanTick.
     */
    private final Object scanLock = new Object();//扫描线程与主线程共用的锁

    //入口房的物理格坐标
    private int[] physicalEntrance;
    //入口房在地图上的左上角
    private int[] mapEntrance;
    /**
     * Edge length in map pixels of one room cell, measured from the entrance room. It stays 0
     * until the entrance is found, and xrayScan treats 0 as not ready.
     */
    private int mapRoomSize;

    //已识别的房间，键为物理格
    private final Long2ObjectMap<Identified> identified = new Long2ObjectOpenHashMap<>();
    //未能识别的特殊类型房间占位
    private final Long2ObjectMap<DungeonRoomType> placeholders = new Long2ObjectOpenHashMap<>();
    //各物理格的秘密进度 {已找到, 总数}
    private final Map<Long, int[]> secrets = new ConcurrentHashMap<>();
    //上次尝试识别的格与 tick
    private long lastAttemptCell = Long.MIN_VALUE;
    /**
     * Used together with lastAttemptCell in shouldAttempt. Only the most recent attempted cell is
     * remembered.
     */
    private long lastAttemptTick = Long.MIN_VALUE;

    //透视识别结果
    private final Long2ObjectMap<Identified> xray = new Long2ObjectOpenHashMap<>();
    /**
     * Maps a physical cell key to the tick of its last failed xray attempt. xrayScan skips that
     * cell until 400 counted ticks have passed.
     */
    private final Long2LongMap xrayTried = new Long2LongOpenHashMap();
    /**
     * Cells recognised by block signature as fairy or blood rooms. In buildRooms they block
     * overlapping xray rooms and draw ahead of placeholders.
     */
    private final Long2ObjectMap<DungeonRoomType> xraySpecial = new Long2ObjectOpenHashMap<>();
    /**
     * Index into the map grid where the next xray search starts. xrayScan moves it past each
     * scanned cell so successive scans rotate through the grid.
     */
    private int xrayCursor;

    //门的基准高度：Mort 脚下的 Y
    private volatile int doorY = Integer.MIN_VALUE;
    /**
     * Physical cell holding the entity found by findMort. scanTick uses it as the physical
     * entrance anchor.
     */
    private volatile int[] mortCell;
    //门扫描结果缓存
    private final Long2ObjectMap<int[]> doorKinds = new Long2ObjectOpenHashMap<>();
    /**
     * buildDoors sets this to DOOR_BUDGET and each fresh scanDoor spends one, so one snapshot
     * costs at most 10 block scans. Cached door results cost nothing.
     */
    private int doorBudget;

    //玩家上次所在的物理格
    private volatile long lastPlayerCell = Long.MIN_VALUE;
    //此 tick 之前不记录秘密进度
    private volatile long secretPauseUntil = Long.MIN_VALUE;
    //房间模板只预加载一次
    private boolean prefetched;
    /**
     * Stays at MAX_VALUE until the first scan or a reset sets it to tick + 100. Xray scanning only
     * begins once tick is past it.
     */
    private long xrayStartTick = Long.MAX_VALUE;
    /**
     * Drained one entry per SHAPE_INTERVAL in scanTick. reset refills it with the same two types.
     */
    private final Deque<DungeonRoomType> shapeQueue = new ArrayDeque<>(List.of(DungeonRoomType.TRAP, DungeonRoomType.MINIBOSS));
    /**
     * Tick at which the next queued shape loads. It is MAX_VALUE until the first scan sets it.
     */
    private long nextShapeTick = Long.MAX_VALUE;

    /**
     * Stored as DoorView.kind and returned as element 0 of scanDoor's result.
     */
    public static final int DOOR_NORMAL = 0;
    public static final int DOOR_WITHER = 1;
    public static final int DOOR_BLOOD = 2;
    public static final int DOOR_FAIRY = 3;

    /**
     * Cached in doorKinds like a real result, so a cell without a door is not rescanned unless the
     * player is near it.
     */
    private static final int NO_DOOR = -1;
    //每次构建门时最多新扫描的门数
    private static final int DOOR_BUDGET = 10;

    /**
     * Built only by scanTick. The entrance arrays are cloned there, while the other arrays and
     * lists are passed as scanTick holds them.
     */
    public record Snapshot(MapItemSavedData map, DungeonRoomType type, int[] playerPixel, int[] playerMapCell,
                           int[] playerCell, RoomMatcher.Match room, DungeonCheckmark checkmark, int[] physicalEntrance,
                           int[] mapEntrance, int mapRoomSize, List<RoomView> rooms, List<DoorView> doors,
                           List<SecretView> secrets) {
        /**
         * Prefers the matched template name, then the map colour type's name, and falls back to
         * "?" when neither is known.
         */
        public String label() {
            if (room != null) {
                return room.room().name();
            }
            return type == null ? "?" : type.name();
        }

        /**
         * Null whenever the current room has not been matched.
         */
        public DungeonRoom dungeonRoom() {
            return room == null ? null : room.room();
        }

        //房间在地图上的包围框、名称、秘密进度及各格左上角
        public record RoomView(int mapX, int mapZ, int width, int height, String name,
                               int found, int total, DungeonCheckmark checkmark, DungeonRoomType type, int[][] segments) {
        }

        //两相邻格之间的门：地图坐标、种类与方向
        //kind: 0 普通 1 凋零门 2 血门 3 小精灵门
        public record DoorView(int x, int z, int kind, boolean eastWest) {
            //门在地图上的厚度与长度（像素）
            public static final int THICKNESS = 4;
            public static final int LENGTH = 6;

            /**
             * An east-west door sits in the vertical gap between horizontally adjacent cells. Its
             * thin side therefore runs along x: 4 pixels wide and 6 high. A north-south door is
             * the reverse.
             */
            public int width() {
                return eastWest ? THICKNESS : LENGTH;
            }

            public int height() {
                return eastWest ? LENGTH : THICKNESS;
            }
        }

        //房间内的秘密：世界坐标、名称与类别
        public record SecretView(int x, int y, int z, String name, String category) {
        }
    }

    /**
     * Returns null when there is no level, when the player is outside any room colour, or right
     * after a reset. Otherwise it returns the last snapshot the scan thread wrote.
     */
    public static Snapshot getCurrent() {
        return current;
    }

    public String getListenerName() {
        return "DungeonMapScan";
    }

    /**
     * Tick events drive scanning, packets supply secret progress and the map, and the level-change
     * event resets all state.
     */
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onTick);
        CustomFabricEvents.CLIENT_PACKET_EVENT.register(this::onPacket);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
    }

    /**
     * Resets with the new level, so lastLevel already matches and onTick does not reset a second
     * time.
     */
    private void onUnload(Minecraft mc, ClientLevel level) {
        reset(level);
    }

    private void onTick(Minecraft mc) {
        // A different level object, including null, wipes everything derived from the previous
        // dungeon before anything else runs.
        if (mc.level != lastLevel.get()) {
            reset(mc.level);
        }
        if (mc.level == null || mc.player == null) {
            current = null;
            return;
        }
        // Returning here happens before tick++, so every tick-based deadline freezes while the
        // player is outside a dungeon.
        if (!StatusManager.get().isInDungeon()) {
            return;
        }
        // While doorY or mortCell is still unknown, the search for Mort runs on every counted tick
        // for the first 400, then only on ticks divisible by 20. This runs before the increment,
        // so it uses the previous tick value.
        if ((doorY == Integer.MIN_VALUE || mortCell == null) && (tick < XRAY_RETRY_TICKS || tick % 20 == 0)) {
            Entity mort = findMort(mc.level);
            if (mort != null) {//Mort 脚下的高度作为门的基准高度
                doorY = mort.blockPosition().getY();
                mortCell = DungeonMapUtils.physicalRoomPos(mort.getX(), mort.getZ());
            }
        }
        tick++;
        if (tick < nextScanTick) {//后台扫描间隔
            return;
        }
        // For example, with scanInterval 5 and tick 100, the next wake-up happens at tick 105. The
        // interval is read here, but scanLoop changes it after each scan.
        nextScanTick = tick + scanInterval;
        // Once found, the map is kept until reset, so the inventory is only searched while it is
        // missing.
        if (map == null) {
            map = findMap(mc);
        }
        if (map == null) {
            return;
        }
        //玩家在地图上的像素位置
        int[] pixel = DungeonMapUtils.playerPixel(map);
        // A null pixel means the player marker cannot be placed on the map, so the scan thread is
        // not woken.
        if (pixel == null) {
            return;
        }
        playerPixel = pixel;
        // This is the only place that wakes the scan thread, so scans run at most once per
        // scanInterval counted ticks.
        ensureScanThread();
    }

    /**
     * The thread sleeps until interrupted and runs exactly one scanTick per wake-up. Any Throwable
     * is logged and counted as a miss, so failures lengthen the interval in the same way as
     * unmatched rooms.
     */
    private void scanLoop() {
        for (; ; ) {
            try {
                // A sleep of Long.MAX_VALUE never ends on its own; only the interrupt from
                // ensureScanThread ends it.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException ignored) {
            }
            try {
                scanTick();
            } catch (Throwable throwable) {
                logger.warn("地牢地图扫描失败", throwable);
                scanMatched = false;
            }
            scanInterval = scanMatched
                    ? FAST_SCAN_INTERVAL
                    : Math.min(MAX_SCAN_INTERVAL, scanInterval + SCAN_INTERVAL_STEP);
        }
    }

    /**
     * Nothing happens when the thread is not alive, so scans only take place after that thread has
     * been started.
     */
    private void ensureScanThread() {
        if (isAlive()) {//扫描线程在运行时打断它的休眠，触发一次扫描
            interrupt();
        }
    }

    /**
     * Thread entry point. The loop never returns.
     */
    public void run() {
        scanLoop();
    }

    /**
     * Steps run in a fixed order: prefetch templates, locate the entrance on the map, resolve the
     * anchor, track the player's cell, identify the player's room, run xray, then publish. The
     * method returns early whenever an earlier step lacks data, and in that case it leaves current
     * unchanged, except when the player is not on a room colour.
     */
    private void scanTick() {
        synchronized (scanLock) {
            scanMatched = false;
            Minecraft mc = Minecraft.getInstance();
            // This local shadows the volatile field, so the whole scan uses one value even if the
            // tick thread writes a new one meanwhile.
            int[] playerPixel = this.playerPixel;

            if (mc.level == null || mc.player == null || map == null || playerPixel == null) {
                return;
            }
            //进副本后异步预加载房间与谜题模板，并设定透视起始时间
            if (!prefetched) {
                // prefetched is never cleared, not even by reset, so the room and puzzle templates
                // are requested only once per listener. reset sets the two deadlines itself.
                prefetched = true;
                // thenRunAsync starts the PUZZLE load only after the ROOM load finishes. Both run
                // off the scan thread, and this method does not wait for them.
                CompletableFuture.runAsync(() -> DungeonRoomData.roomsFor(DungeonRoomType.ROOM))
                        .thenRunAsync(() -> DungeonRoomData.roomsFor(DungeonRoomType.PUZZLE));
                xrayStartTick = tick + XRAY_START_DELAY;
                nextShapeTick = tick + SHAPE_INTERVAL;
            }
            // Only one shape is requested per pass, so TRAP and MINIBOSS loads are spaced at least
            // 40 counted ticks apart.
            if (!shapeQueue.isEmpty() && tick >= nextShapeTick) {
                nextShapeTick = tick + SHAPE_INTERVAL;
                DungeonRoomType shape = shapeQueue.poll();
                CompletableFuture.runAsync(() -> DungeonRoomData.roomsFor(shape));
            }

            //入口房在地图上的位置只定位一次
            if (mapEntrance == null) {
                int[] entrance = findEntrance(map, playerPixel);//返回 x、z 与房间尺寸
                if (entrance == null) {
                    return;
                }
                // The map entrance is found once and kept until reset, and mapRoomSize comes from
                // the same measurement.
                mapEntrance = new int[]{entrance[0], entrance[1]};
                mapRoomSize = entrance[2];
            }

            //玩家所处的物理格与它在地图上的格
            int[] playerCell = DungeonMapUtils.physicalRoomPos(mc.player.getX(), mc.player.getZ());
            // Converts the pixel into the top-left of the map cell containing it, using the
            // entrance corner and room size as the grid origin.
            int[] playerMapCell = DungeonMapUtils.mapCellOf(playerPixel, mapEntrance, mapRoomSize);
            // Reads the colour at that cell's top-left. Null means no room colour there, which
            // ends the scan with current set to null.
            DungeonRoomType type = DungeonRoomType.byColor(DungeonMapUtils.color(map, playerMapCell[0], playerMapCell[1]));
            if (type == null) {//不在房间内
                current = null;
                return;
            }

            //入口锚点取 Mort 所在的物理格，变化时之前的结果全部作废
            int[] mortCell = this.mortCell;
            // Every identified cell key is a physical position relative to this anchor. A moved
            // anchor makes them all stale, so every derived map is cleared.
            if (mortCell != null) {
                if (physicalEntrance == null) {
                    physicalEntrance = mortCell;
                } else if (physicalEntrance[0] != mortCell[0] || physicalEntrance[1] != mortCell[1]) {
                    // secrets is not cleared here, because its keys come straight from world
                    // coordinates through physicalRoomPos and do not depend on the anchor.
                    logger.info("入口锚点从 [{}, {}] 修正为 [{}, {}]", physicalEntrance[0], physicalEntrance[1], mortCell[0], mortCell[1]);
                    physicalEntrance = mortCell;
                    identified.clear();
                    placeholders.clear();
                    xray.clear();
                    xrayTried.clear();
                    xraySpecial.clear();
                    doorKinds.clear();
                    lastAttemptCell = Long.MIN_VALUE;
                }
            }
            // Without Mort's cell there is no physical origin, so nothing further is identified or
            // published.
            if (physicalEntrance == null) {
                return;
            }

            long playerCellKey = cellKey(playerCell);
            // Runs only when the player's physical cell changes, including the first scan after
            // reset when lastPlayerCell is MIN_VALUE.
            if (playerCellKey != lastPlayerCell) {
                //进入另一个房间时暂停记录秘密进度
                Identified previous = identified.get(lastPlayerCell);
                Identified now = identified.get(playerCellKey);
                // The pause is skipped only when both cells belong to the same Identified object.
                // For example, stepping between two segments of one matched 2x1 room keeps
                // recording, while entering an unmatched cell pauses recording for 40 ticks.
                if (previous == null || now == null || previous != now) {
                    secretPauseUntil = tick + SECRET_PAUSE_TICKS;
                }
                lastPlayerCell = playerCellKey;
            }

            //当前房间已识别则复用，否则按间隔尝试识别
            Identified room = identified.get(playerCellKey);
            // Plain rooms retry every 40 counted ticks and special types every 10. Because
            // shouldAttempt remembers only one cell, walking into a different cell allows an
            // immediate attempt.
            if (room == null && type.hasTemplate() && shouldAttempt(playerCellKey, type == DungeonRoomType.ROOM ? RETRY_INTERVAL : SPECIAL_RETRY_INTERVAL)) {
                room = identify(mc, playerMapCell, type, mc.player.blockPosition());
                if (room != null) {
                    // A match covers every segment of the room, so each segment maps to the same
                    // Identified object. Any placeholder or xray result on those cells is dropped,
                    // because a live match takes priority.
                    for (int[] segment : room.match().segments()) {
                        long key = cellKey(segment);
                        identified.put(key, room);
                        placeholders.remove(key);
                        xray.remove(key);
                    }
                } else if (type != DungeonRoomType.ROOM) {
                    // A failed special type still gets a named placeholder on that cell. Plain
                    // ROOM cells get no placeholder and are handled by addFallbackRooms.
                    placeholders.put(playerCellKey, type);
                }
            }

            //透视关闭时清空透视结果
            if (ConfigManager.dungeonMapXray.getValue()) {
                // Xray waits until xrayStartTick, which is 100 counted ticks after the first scan
                // or a reset.
                if (tick > xrayStartTick) {
                    xrayScan(mc);
                }
            } else if (!xray.isEmpty() || !xrayTried.isEmpty() || !xraySpecial.isEmpty()) {
                xray.clear();
                xrayTried.clear();
                xraySpecial.clear();
            }

            // Rooms are built first because buildDoors needs the finished views to tell which
            // cells share a room.
            List<RoomView> views = buildRooms();
            // Read by scanLoop after this returns, to choose the next interval.
            scanMatched = room != null;
            // The checkmark is scanned only for a matched room. Secret markers are listed only
            // when the room is matched, because their positions come from the match.
            current = new Snapshot(map, type, playerPixel, playerMapCell, playerCell,
                    room == null ? null : room.match(),
                    room == null ? DungeonCheckmark.NONE : scanCheckmark(room.match().segments(), type),
                    physicalEntrance.clone(), mapEntrance.clone(), mapRoomSize, views,
                    buildDoors(views),
                    room == null ? List.of() : buildSecretViews(room));
        }
    }

    /**
     * Secret positions come from the match's secretPos. When recorded progress shows everything
     * found, such as {5, 5}, only secrets of category "prince" stay in the list. {4, 5} or no
     * progress keeps every secret.
     */
    private List<Snapshot.SecretView> buildSecretViews(Identified room) {
        List<DungeonRoom.Secret> roomSecrets = room.match().room().secrets();
        if (roomSecrets.isEmpty()) {
            return List.of();
        }
        int[] progress = bestSecret(room.match().segments());
        // progress[1] > 0 stops a {0, 0} reading from counting as everything found.
        boolean allFound = progress != null && progress[1] > 0 && progress[0] >= progress[1];
        List<Snapshot.SecretView> views = new ArrayList<>(roomSecrets.size());
        for (DungeonRoom.Secret secret : roomSecrets) {
            if (allFound && !"prince".equals(secret.category())) {
                continue;//全部找到后只保留 prince 类
            }
            BlockPos pos = room.match().secretPos(secret);
            views.add(new Snapshot.SecretView(pos.getX(), pos.getY(), pos.getZ(),
                    secret.name(), secret.category()));
        }
        return views;
    }

    /**
     * Returns false on every path. Secret progress is recorded here, and the map is taken from the
     * hotbar while it is still unknown.
     */
    private boolean onPacket(Packet<?> packet, PacketListener packetListener, PacketProcessor packetProcessor) {
        if (packet instanceof ClientboundSystemChatPacket chatPacket) {
            //动作栏的秘密进度，记在玩家当前所在的格上
            if (chatPacket.overlay()) {
                // Colour codes are stripped before matching. For example, an action bar containing
                // "3/7 Secrets" stores {3, 7}. The regex accepts one or two digits on each side.
                String message = ToolList.getInstance().deleteColorCode(chatPacket.content().getString());
                Matcher matcher = SECRETS_PATTERN.matcher(message);
                if (matcher.find()) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        int[] playerCell = DungeonMapUtils.physicalRoomPos(mc.player.getX(), mc.player.getZ());
                        long key = cellKey(playerCell);
                        //刚换房或扫描尚未跟上玩家所在格时不记录
                        if (key != lastPlayerCell || tick < secretPauseUntil) {
                            return false;
                        }
                        // Each new reading replaces the previous one for that cell, so the latest
                        // action bar wins.
                        secrets.put(key, new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))});
                    }
                }
            }
        }
        if (packet instanceof ClientboundContainerSetSlotPacket slotPacket && map == null) {
            // Container 0 is the player's inventory menu, and index 36 + 8 is its ninth hotbar
            // slot. Only a map arriving there is used.
            if (slotPacket.getContainerId() == 0 && slotPacket.getSlot() == 36 + 8) {
                ItemStack itemStack = slotPacket.getItem();
                MapId id = itemStack.get(DataComponents.MAP_ID);
                if (id != null) {
                    MapItemSavedData data = MapItem.getSavedData(id, mc.level);
                    if (data != null) {
                        map = data;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each physical cell appears in at most one view. The covered set enforces this, so earlier
     * sources win: scan matches, then xray matches, then fairy and blood map colours, then xray
     * specials, then placeholders, and finally unnamed cells for any remaining room colour.
     * Adjacent views with the same name and type are merged at the end.
     */
    private List<RoomView> buildRooms() {
        if (physicalEntrance == null || mapEntrance == null) {
            return List.of();
        }
        List<RoomView> views = new ArrayList<>();
        LongSet covered = new LongOpenHashSet();
        // One Identified object is shared by all its segments, and identity comparison makes sure
        // each room is added only once.
        Set<Identified> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Identified room : identified.values()) {
            addRoomView(views, seen, covered, room);
        }
        //透视识别的房间：格子未被占用、不与特殊房重叠且在地图范围内才展示
        for (Identified room : xray.values()) {
            // Any segment already covered, or marked as a signature special, rejects the whole
            // xray room.
            boolean overlaps = false;
            for (int[] segment : room.match().segments()) {
                long key = cellKey(segment);
                if (covered.contains(key) || xraySpecial.containsKey(key)) {
                    overlaps = true;
                    break;
                }
            }
            if (overlaps || !insideMap(room.match().segments())) {
                continue;
            }
            addRoomView(views, seen, covered, room);
        }
        addSpecialRooms(views, covered);
        for (Long2ObjectMap.Entry<DungeonRoomType> entry : xraySpecial.long2ObjectEntrySet()) {
            long cell = entry.getLongKey();//物理格
            if (covered.contains(cell)) {
                continue;
            }
            //超出地图范围的格子丢弃
            int[] physical = DungeonMapUtils.cellPos(cell);
            // Cells whose rectangle would fall outside the map's MAP_SIZE square are dropped, for
            // example a top-left at -4 or one where x + size passes the edge.
            int[] topLeft = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, physical);
            if (topLeft[0] < 0 || topLeft[1] < 0 || topLeft[0] + mapRoomSize > DungeonMapUtils.MAP_SIZE || topLeft[1] + mapRoomSize > DungeonMapUtils.MAP_SIZE) {
                continue;
            }
            // Signature specials carry no secret counts and no checkmark.
            views.add(new RoomView(topLeft[0], topLeft[1], mapRoomSize, mapRoomSize,
                    placeholderName(entry.getValue()), 0, 0, DungeonCheckmark.NONE, entry.getValue(), new int[][]{topLeft}));
            covered.add(cell);
        }
        // Placeholders are built after specials, so a cell that turns out to be fairy or blood is
        // never drawn as a placeholder.
        for (Long2ObjectMap.Entry<DungeonRoomType> entry : placeholders.long2ObjectEntrySet()) {
            long cell = entry.getLongKey();
            if (covered.contains(cell)) {
                continue;
            }
            int[] physical = DungeonMapUtils.cellPos(cell);
            int[] topLeft = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, physical);
            if (topLeft[0] < 0 || topLeft[1] < 0 || topLeft[0] + mapRoomSize > DungeonMapUtils.MAP_SIZE || topLeft[1] + mapRoomSize > DungeonMapUtils.MAP_SIZE) {
                continue;
            }
            // Unlike xray specials, placeholders show recorded secret progress and a checkmark
            // scanned from the map.
            int[] secret = secrets.get(cell);
            views.add(new RoomView(topLeft[0], topLeft[1], mapRoomSize, mapRoomSize,
                    placeholderName(entry.getValue()),
                    secret == null ? 0 : secret[0], secret == null ? 0 : secret[1],
                    scanCheckmark(new int[][]{physical}, entry.getValue()), entry.getValue(), new int[][]{topLeft}));
            covered.add(cell);
        }
        addFallbackRooms(views, covered);
        return mergeRooms(views);
    }

    /**
     * Computes the bounding box in map pixels over all segment top-lefts. For example, with size
     * 16, top-lefts (5,5) and (25,5) give x 5 to 41, a width of 36 and a height of 16.
     */
    private void addRoomView(List<RoomView> views, Set<Identified> seen, LongSet covered, Identified room) {
        if (!seen.add(room)) {
            return;
        }
        RoomMatcher.Match match = room.match();
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int[][] segments = match.segments();

        int[][] segmentPositions = new int[segments.length][];
        for (int i = 0; i < segments.length; i++) {
            int[] topLeft = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, segments[i]);
            segmentPositions[i] = topLeft;
            minX = Math.min(minX, topLeft[0]);
            minZ = Math.min(minZ, topLeft[1]);
            maxX = Math.max(maxX, topLeft[0] + mapRoomSize);
            maxZ = Math.max(maxZ, topLeft[1] + mapRoomSize);
        }

        int[] secret = bestSecret(segments);
        for (int[] position : segmentPositions) {
            // Bailing out before the cells are marked covered leaves them free, so addSpecialRooms
            // can draw the fairy or blood room there.
            if (isSpecialCell(position[0], position[1])) {
                return;//与地图上的特殊房重叠时以特殊房为准
            }
        }

        for (int[] segment : segments) {
            covered.add(cellKey(segment));
        }
        // A GREEN checkmark forces found to equal total. Without recorded progress, total is
        // counted from the template's secret groups.
        DungeonCheckmark checkmark = scanCheckmark(segments, typeOf(match.room()));
        int found = secret == null ? 0 : secret[0];
        int total = secret == null ? secretTotal(match.room()) : secret[1];
        if (checkmark == DungeonCheckmark.GREEN) {
            found = total;
        }
        views.add(new RoomView(minX, minZ, maxX - minX, maxZ - minZ, match.room().name(),
                found, total, checkmark, typeOf(match.room()), segmentPositions));
    }

    /**
     * Ties keep the earlier segment. For example, {2,5} and then {3,5} yields {3,5}. Returns null
     * when no segment has progress.
     */
    private int[] bestSecret(int[][] segments) {//多格房间取找到最多的那一格的进度
        int[] best = null;
        for (int[] segment : segments) {
            int[] progress = secrets.get(cellKey(segment));
            if (progress != null && (best == null || progress[0] > best[0])) {
                best = progress;
            }
        }
        return best;
    }

    /**
     * Secrets that share a group count once, so the total is the number of distinct groups across
     * all the room's secrets.
     */
    private static int secretTotal(DungeonRoom room) {//按秘密分组去重计数
        Set<String> groups = new HashSet<>();
        for (DungeonRoom.Secret secret : room.secrets()) {
            groups.addAll(DungeonRoom.secretGroups(secret.name()));
        }
        return groups.size();
    }

    /**
     * Tests the colour at one pixel, the segment's top-left on the map.
     */
    private boolean isSpecialCell(int x, int z) {
        DungeonRoomType type = DungeonRoomType.byColor(DungeonMapUtils.color(map, x, z));
        return type == DungeonRoomType.FAIRY || type == DungeonRoomType.BLOOD;
    }

    /**
     * Every segment rectangle must lie within the MAP_SIZE square. One outside cell rejects the
     * whole room.
     */
    private boolean insideMap(int[][] segments) {
        for (int[] segment : segments) {
            int[] topLeft = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, segment);
            if (topLeft[0] < 0 || topLeft[1] < 0 || topLeft[0] + mapRoomSize > DungeonMapUtils.MAP_SIZE || topLeft[1] + mapRoomSize > DungeonMapUtils.MAP_SIZE) {
                return false;
            }
        }
        return true;
    }

    /**
     * After every merge the scan restarts from the first pair, until a full pass finds nothing to
     * merge. Views with an empty name are never merged, so unnamed fallback cells stay separate.
     */
    private List<RoomView> mergeRooms(List<RoomView> views) {//合并名称、类型相同且相邻的房间
        int pitch = DungeonMapUtils.mapPitch(mapRoomSize);
        List<RoomView> current = new ArrayList<>(views);
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < current.size() && !changed; i++) {
                for (int j = i + 1; j < current.size() && !changed; j++) {
                    RoomView a = current.get(i);
                    RoomView b = current.get(j);
                    // Names, types and adjacency must all match. Merging a view with itself is
                    // impossible because j always starts after i.
                    if (!a.name().isEmpty() && a.name().equals(b.name()) && a.type() == b.type()
                            && adjacent(a.segments(), b.segments(), pitch)) {
                        current.set(i, combine(a, b));
                        current.remove(j);
                        changed = true;
                    }
                }
            }
        }
        return current;
    }

    /**
     * Two views touch when any pair of their top-lefts is exactly one pitch apart on one axis and
     * equal on the other. With pitch 20, (5,5) and (25,5) touch, but (5,5) and (25,25) do not.
     */
    private static boolean adjacent(int[][] a, int[][] b, int pitch) {
        for (int[] x : a) {
            for (int[] y : b) {
                if (Math.abs(x[0] - y[0]) == pitch && x[1] == y[1]) {
                    return true;
                }
                if (Math.abs(x[1] - y[1]) == pitch && x[0] == y[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    private RoomView combine(RoomView a, RoomView b) {
        // Duplicate top-lefts are dropped. The merged view keeps a's name, type and checkmark, and
        // takes the larger found and total of the two.
        List<int[]> segments = new ArrayList<>(a.segments().length + b.segments().length);
        LongSet seen = new LongOpenHashSet();
        for (RoomView view : new RoomView[]{a, b}) {
            for (int[] segment : view.segments()) {
                if (seen.add(DungeonMapUtils.cellKey(segment[0], segment[1]))) {
                    segments.add(segment);
                }
            }
        }
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int[] segment : segments) {
            minX = Math.min(minX, segment[0]);
            minZ = Math.min(minZ, segment[1]);
            maxX = Math.max(maxX, segment[0] + mapRoomSize);
            maxZ = Math.max(maxZ, segment[1] + mapRoomSize);
        }
        return new RoomView(minX, minZ, maxX - minX, maxZ - minZ, a.name(),
                Math.max(a.found(), b.found()), Math.max(a.total(), b.total()),
                a.checkmark(), a.type(), segments.toArray(new int[0][]));
    }

    /**
     * Returns an empty list unless xray is on. Each grid cell is compared with its east and south
     * neighbour. Pairs in one room, pairs without a door block pattern, and pairs both already
     * revealed are skipped. Each remaining door is centred along the shared edge.
     */
    private List<DoorView> buildDoors(List<RoomView> views) {
        if (!ConfigManager.dungeonMapXray.getValue()) {
            return List.of();
        }
        DungeonMapUtils.MapGrid grid = DungeonMapUtils.roomGrid(mapEntrance, mapRoomSize);
        int pitch = grid.pitch();
        // Each segment top-left to the index of its view.
        Long2IntOpenHashMap owners = new Long2IntOpenHashMap();
        for (int i = 0; i < views.size(); i++) {
            for (int[] segment : views.get(i).segments()) {
                owners.put(DungeonMapUtils.cellKey(segment[0], segment[1]), i);
            }
        }
        // Resetting here lets each snapshot spend up to 10 fresh door scans. Cells that run past
        // the budget come back as null and simply draw no door this time.
        doorBudget = DOOR_BUDGET;
        // Collects the map top-lefts of signature fairy cells that the map has not revealed yet.
        LongSet hiddenFairies = new LongOpenHashSet();
        for (Long2ObjectMap.Entry<DungeonRoomType> entry : xraySpecial.long2ObjectEntrySet()) {
            if (entry.getValue() != DungeonRoomType.FAIRY) {
                continue;
            }
            long cell = entry.getLongKey();
            int[] physical = DungeonMapUtils.cellPos(cell);
            int[] mapCell = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, physical);
            if (!DungeonMapUtils.isRevealed(this.map, mapCell[0], mapCell[1])) {
                hiddenFairies.add(DungeonMapUtils.cellKey(mapCell[0], mapCell[1]));
            }
        }
        List<DoorView> doors = new ArrayList<>();
        for (int cx = 0; cx < grid.cells(); cx++) {
            int x = grid.x(cx);
            for (int cz = 0; cz < grid.cells(); cz++) {
                int z = grid.z(cz);
                if (!grid.fits(x, z)) continue;
                boolean revealedHere = DungeonMapUtils.isRevealed(this.map, x, z);
                // Orientation 0 looks east and 1 looks south, so each neighbouring pair is checked
                // only once, from its west or north cell.
                for (int orientation = 0; orientation < 2; orientation++) {
                    boolean eastWest = orientation == 0;
                    int nx = eastWest ? x + pitch : x;
                    int nz = eastWest ? z : z + pitch;
                    if (!grid.fits(nx, nz) || sameRoom(owners, x, z, nx, nz)) {
                        continue;
                    }
                    // The door scan uses the physical cell of the west or north cell. scanDoor
                    // probes across its far edge.
                    int[] cell = DungeonMapUtils.physicalFromMap(physicalEntrance, mapEntrance, mapRoomSize, new int[]{x, z});
                    int[] info = doorInfo(cell, eastWest);
                    // A null result covers a missing door height, an unloaded chunk or a spent
                    // budget; such pairs are skipped for this snapshot.
                    if (info == null || info[0] == NO_DOOR) continue;
                    int kind = info[0];
                    boolean revealedNext = DungeonMapUtils.isRevealed(this.map, nx, nz);
                    if (revealedHere && revealedNext) {
                        //两侧都已在地图上显露时不画门
                        continue;
                    }
                    // && binds tighter than ||, so a door becomes a fairy door when either side is
                    // a hidden fairy cell and the other side is revealed.
                    if (hiddenFairies.contains(DungeonMapUtils.cellKey(x, z)) && revealedNext
                            || hiddenFairies.contains(DungeonMapUtils.cellKey(nx, nz)) && revealedHere) {
                        kind = DOOR_FAIRY;//通往未显露的小精灵房
                    }
                    int half = DoorView.LENGTH / 2;
                    // The offset is clamped so a 6-pixel door stays within the cell edge. With
                    // mapRoomSize 16, the offset is limited to 3 to 13. An offset of 8 starts the
                    // door at pixel 5 along the edge, and an east-west door sits at x + 16.
                    int along = Math.max(half, Math.min(mapRoomSize - half, info[1]));
                    int doorX = eastWest ? x + mapRoomSize : x + along - half;
                    int doorZ = eastWest ? z + along - half : z + mapRoomSize;
                    doors.add(new DoorView(doorX, doorZ, kind, eastWest));
                }
            }
        }
        return doors;
    }

    /**
     * Two revealed cells count as one room when the seam pixel just past this cell's edge has the
     * same colour as the cell. Otherwise they count as one room only if both belong to the same
     * view index in owners.
     */
    private boolean sameRoom(Long2IntMap owners, int x, int z, int nx, int nz) {
        //两格都已显露且接缝处与本格同色，视为同一房间
        if (DungeonMapUtils.isRevealed(map, x, z) && DungeonMapUtils.isRevealed(map, nx, nz)) {
            int seamX = nx != x ? x + mapRoomSize : x;
            int seamZ = nz != z ? z + mapRoomSize : z;
            if (DungeonMapUtils.color(map, seamX, seamZ) == DungeonMapUtils.color(map, x, z)) {
                return true;
            }
        }
        //否则看两格是否属于同一个房间视图
        long a = DungeonMapUtils.cellKey(x, z);
        long b = DungeonMapUtils.cellKey(nx, nz);
        return owners.containsKey(a) && owners.containsKey(b) && owners.get(a) == owners.get(b);
    }

    /**
     * The cache key packs the cell key, an orientation bit and the low 8 bits of doorY. For
     * example, cell key k facing east with doorY 70 gives (k*2 + 1)*256 + 70.
     */
    private int[] doorInfo(int[] cell, boolean eastWest) {
        if (doorY == Integer.MIN_VALUE) {
            return null;
        }
        long key = ((DungeonMapUtils.cellKey(cell[0], cell[1]) * 2L + (eastWest ? 1 : 0)) * 256L) + (doorBase() & 0xFF);
        int[] cached = doorKinds.get(key);
        // Cached doors are always reused. A cached no-door result is reused only when the cell
        // centre is 48 or more blocks from the player, so nearby empty cells get rescanned.
        if (cached != null && (cached[0] != NO_DOOR || !nearPlayer(cell))) {//玩家附近没找到门的格子重新扫描
            return cached;
        }
        // Needs the chunk at the cell centre (+16, +16) loaded and budget remaining. Otherwise it
        // returns null without caching anything.
        if (!DungeonMapUtils.hasChunk(mc.level, cell[0] + 16, cell[1] + 16) || doorBudget <= 0) {
            return null;
        }
        doorBudget--;
        int[] info = scanDoor(cell, eastWest);
        doorKinds.put(key, info);
        return info;
    }

    private boolean nearPlayer(int[] cell) {
        if (mc.player == null) {
            return false;
        }
        // Measures from the cell centre, 16 blocks in on each axis, and compares squared distances
        // against 48 squared.
        double dx = mc.player.getX() - (cell[0] + 16);
        double dz = mc.player.getZ() - (cell[1] + 16);
        return dx * dx + dz * dz < 48 * 48;
    }

    //血门：同一列至少两格红色陶瓦；凋零门：煤块；普通门：连续两列通道内为空气且上方为实心方块
    private int[] scanDoor(int[] cell, boolean eastWest) {
        // Probes the strip across offsets 30 to 33 of the cell, which is two blocks on each side
        // of its east or south edge, along all 32 blocks. The second element of the result is half
        // the midpoint of the matching run. For example, red at offsets 14 to 17 gives (14+17)/4 =
        // 7.
        int blackMin = 32;
        int blackMax = -1;
        int redMin = 32;
        int redMax = -1;
        // The highest count of red terracotta found in one column of the 4-block-wide strip. At
        // least two in a single column are needed for a blood door.
        int redLayers = 0;
        // Only the layer one block above the door base is sampled for coal and red terracotta.
        for (int y = doorBase() + 1; y <= doorBase() + 1; y++) {
            for (int along = 0; along < 32; along++) {
                int layers = 0;
                for (int across = 30; across <= 33; across++) {
                    int x = eastWest ? cell[0] + across : cell[0] + along;
                    int z = eastWest ? cell[1] + along : cell[1] + across;
                    if (!DungeonMapUtils.hasChunk(mc.level, x, z)) {
                        continue;
                    }
                    BlockState state = mc.level.getBlockState(new BlockPos(x, y, z));
                    if (state.is(Blocks.COAL_BLOCK)) {
                        blackMin = Math.min(blackMin, along);
                        blackMax = Math.max(blackMax, along);
                    } else if (state.is(Blocks.DYED_TERRACOTTA.red())) {
                        layers++;
                        redMin = Math.min(redMin, along);
                        redMax = Math.max(redMax, along);
                    }
                }
                redLayers = Math.max(redLayers, layers);
            }
        }
        if (redMax >= 0 && redLayers >= 2) {
            return new int[]{DOOR_BLOOD, (redMin + redMax) / 4};
        }
        if (blackMax >= 0) {
            return new int[]{DOOR_WITHER, (blackMin + blackMax) / 4};
        }
        // Looks for two consecutive columns where all four cross blocks are air at base and
        // base+1, and at least one cross position is non-air for all of base+4 to base+6. run
        // resets to 0 on any column that fails.
        int run = 0;
        for (int along = 0; along < 32; along++) {
            boolean clear = true;
            boolean solidAbove = false;
            for (int across = 30; across <= 33; across++) {
                int x = eastWest ? cell[0] + across : cell[0] + along;
                int z = eastWest ? cell[1] + along : cell[1] + across;
                // clear is shared by the four cross positions of a column, so any single non-air
                // block fails that whole column.
                for (int y = doorBase(); y <= doorBase() + 1 && clear; y++) {//通道两格高内必须是空气
                    if (!mc.level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        clear = false;
                    }
                }
                boolean solid = true;
                for (int y = doorBase() + 4; y <= doorBase() + 6 && solid; y++) {//门框上方为实心方块
                    if (mc.level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        solid = false;
                    }
                }
                solidAbove |= solid;
            }
            run = clear && solidAbove ? run + 1 : 0;
            if (run >= 2) {
                // With run 2 the formula gives along/2. For example, a pair ending at along 15
                // gives an offset of 7.
                return new int[]{DOOR_NORMAL, (along - (run - 1) / 2) / 2};
            }
        }
        // This negative result is cached by doorInfo like any other.
        return new int[]{NO_DOOR, 0};
    }

    private int doorBase() {
        return doorY;
    }

    /**
     * Takes the first rendered entity whose name contains "mort" in any case, so any matching name
     * is accepted.
     */
    private static Entity findMort(ClientLevel level) {
        for (Entity entity : level.entitiesForRendering()) {
            String name = entity.getName().getString();
            if (name != null && name.toLowerCase(Locale.ROOT).contains("mort")) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Every grid cell with a room colour other than UNKNOWN or ENTRANCE, not yet covered, becomes
     * an unnamed single-cell view. covered.add both tests and marks the cell in one step.
     */
    private void addFallbackRooms(List<RoomView> views, LongSet covered) {
        DungeonMapUtils.MapGrid grid = DungeonMapUtils.roomGrid(mapEntrance, mapRoomSize);
        for (int cx = 0; cx < grid.cells(); cx++) {
            for (int cz = 0; cz < grid.cells(); cz++) {
                int x = grid.x(cx);
                int z = grid.z(cz);
                if (!grid.fits(x, z)) {
                    continue;
                }
                DungeonRoomType type = DungeonRoomType.byColor(DungeonMapUtils.color(map, x, z));
                if (type == null || type == DungeonRoomType.UNKNOWN || type == DungeonRoomType.ENTRANCE) {
                    continue;
                }
                int[] physical = DungeonMapUtils.physicalFromMap(physicalEntrance, mapEntrance, mapRoomSize, new int[]{x, z});
                if (!covered.add(cellKey(physical))) {
                    continue;
                }
                DungeonCheckmark checkmark = scanCheckmark(new int[][]{physical}, type);
                views.add(new RoomView(x, z, mapRoomSize, mapRoomSize, "", 0, 0, checkmark, type, new int[][]{{x, z}}));
            }
        }
    }

    /**
     * Fairy and blood colours on the map take over their cells here. Any placeholder stored on
     * such a cell is deleted, so it never reappears.
     */
    private void addSpecialRooms(List<RoomView> views, LongSet covered) {
        DungeonMapUtils.MapGrid grid = DungeonMapUtils.roomGrid(mapEntrance, mapRoomSize);
        for (int cx = 0; cx < grid.cells(); cx++) {
            for (int cz = 0; cz < grid.cells(); cz++) {
                int x = grid.x(cx);
                int z = grid.z(cz);
                if (!grid.fits(x, z)) {
                    continue;
                }
                DungeonRoomType type = DungeonRoomType.byColor(DungeonMapUtils.color(map, x, z));
                if (type != DungeonRoomType.FAIRY && type != DungeonRoomType.BLOOD) {
                    continue;
                }
                int[] physical = DungeonMapUtils.physicalFromMap(physicalEntrance, mapEntrance, mapRoomSize, new int[]{x, z});
                if (!covered.add(cellKey(physical))) {
                    continue;
                }
                placeholders.remove(cellKey(physical));
                views.add(new RoomView(x, z, mapRoomSize, mapRoomSize, type == DungeonRoomType.FAIRY ? "Fairy" : "Blood",
                        0, 0, scanCheckmark(new int[][]{physical}, type), type, new int[][]{{x, z}}));
            }
        }
    }

    /**
     * Returns an empty name for every other type, so those placeholder views never merge in
     * mergeRooms.
     */
    private static String placeholderName(DungeonRoomType type) {
        return switch (type) {
            case TRAP -> "Trap";
            case PUZZLE -> "Puzzle";
            case MINIBOSS -> "Miniboss";
            default -> "";
        };
    }

    /**
     * Shapes not listed here fall back to ROOM, which also picks the type used for the checkmark
     * scan.
     */
    private static DungeonRoomType typeOf(DungeonRoom room) {
        return switch (room.shape()) {
            case ENTRANCE -> DungeonRoomType.ENTRANCE;
            case PUZZLE -> DungeonRoomType.PUZZLE;
            case TRAP -> DungeonRoomType.TRAP;
            case MINIBOSS -> DungeonRoomType.MINIBOSS;
            default -> DungeonRoomType.ROOM;
        };
    }

    /**
     * If the type's templates are not loaded yet, starts loading them and fails this attempt.
     * Otherwise collects the connected map cells of the same colour, converts them to physical
     * cells, and tries block heights center, one below, then one above. Only a single match is
     * accepted.
     */
    private Identified identify(Minecraft mc, int[] playerMapCell, DungeonRoomType type, BlockPos center) {
        if (!DungeonRoomData.isLoaded(type)) {
            DungeonRoomData.loadAsync(type);
            return null;
        }
        // An empty segment list means no cells of that colour are connected at the player's cell,
        // so there is nothing to match.
        int[][] mapSegments = DungeonMapUtils.roomSegments(map, playerMapCell, mapRoomSize, type.color);
        if (mapSegments.length == 0) {
            return null;
        }
        int[][] segments = new int[mapSegments.length][];
        for (int i = 0; i < mapSegments.length; i++) {
            segments[i] = DungeonMapUtils.physicalFromMap(physicalEntrance, mapEntrance, mapRoomSize, mapSegments[i]);
        }
        List<RoomMatcher.Match> matches = List.of();
        for (int dy : new int[]{0, -1, 1}) {
            matches = RoomMatcher.match(mc.level, center.offset(0, dy, 0), segments, DungeonRoomData.roomsFor(type));
            if (!matches.isEmpty()) {
                break;
            }
        }
        if (matches.isEmpty()) {
            return null;
        }
        RoomMatcher.Match match = matches.get(0);
        // Two or more candidates at the first height that gives any match reject the result. The
        // other heights are not tried in that case.
        if (matches.size() > 1) {//结果不唯一时不认
            logger.debug("房间识别暂不唯一：{} 与 {}（错块 {} / {}，验证 {} 块）",
                    match.room().id(), matches.get(1).room().id(),
                    match.mismatched(), matches.get(1).mismatched(), match.checked());
            return null;
        }
        logger.info("识别房间：{}（{}，{}，西北角 [{}, {}]，验证 {} 块，错块 {}）",
                match.room().name(), match.room().shape().folder(), match.direction(),
                match.minX(), match.minZ(), match.checked(), match.mismatched());
        return new Identified(match);
    }

    //透视识别：每次从游标处找下一个未识别且区块已加载的格子扫描一个
    private void xrayScan(Minecraft mc) {
        // Scans at most one cell per call, searching the grid in row-major order from the cursor
        // and wrapping. For example, with 6 cells per side and the cursor at 35, step 2 looks at
        // index 1.
        if (physicalEntrance == null || mapEntrance == null || mapRoomSize <= 0) {
            return;
        }
        DungeonMapUtils.MapGrid grid = DungeonMapUtils.roomGrid(mapEntrance, mapRoomSize);
        int cells = grid.cells();
        int total = cells * cells;
        for (int step = 0; step < total; step++) {
            int index = (xrayCursor + step) % total;
            int x = grid.x(index % cells);
            int z = grid.z(index / cells);
            if (!grid.fits(x, z)) {
                continue;
            }
            int[] physical = DungeonMapUtils.physicalFromMap(physicalEntrance, mapEntrance, mapRoomSize, new int[]{x, z});
            long key = cellKey(physical);
            if (identified.containsKey(key) || xray.containsKey(key)) {
                continue;
            }
            // Failed cells wait 400 counted ticks before another attempt.
            if (xrayTried.containsKey(key) && tick - xrayTried.get(key) < XRAY_RETRY_TICKS) {
                continue;
            }
            // The whole 32-by-32 block area of the cell must be loaded, otherwise the cell is
            // skipped without being marked as tried.
            if (!DungeonMapUtils.isLoaded(mc.level, physical[0], physical[1], physical[0] + 32 - 1, physical[1] + 32 - 1)) {
                continue;
            }
            // The cursor moves past the chosen cell before scanning, so the next call starts
            // elsewhere even if this scan fails.
            xrayCursor = (index + 1) % total;
            scanCell(mc, new int[]{x, z}, physical);
            return;
        }
    }

    /**
     * Block height comes from Mort's Y when known, otherwise the player's Y. Unknown or uncoloured
     * cells are first tested for the fairy or blood signature. Coloured cells with templates go
     * through identify, centred in the cell. Unknown cells go through blind matching against all
     * templates.
     */
    private void scanCell(Minecraft mc, int[] mapCell, int[] physical) {
        int sampleY = doorY == Integer.MIN_VALUE ? mc.player.blockPosition().getY() : doorBase();
        DungeonRoomType type = DungeonRoomType.byColor(DungeonMapUtils.color(map, mapCell[0], mapCell[1]));
        // Returning here does not mark the cell as tried, so it is retried as soon as the loop
        // reaches it again.
        if (type != null && type.hasTemplate() && !DungeonRoomData.isLoaded(type)) {
            DungeonRoomData.loadAsync(type);
            return;
        }
        Identified found = null;
        if (type == null || type == DungeonRoomType.UNKNOWN) {//地图上未知的格子先看是否为小精灵房或血房
            DungeonRoomType special = signatureRoom(mc, physical, sampleY);
            if (special != null) {
                // putIfAbsent makes the log line appear only on the first detection of each cell.
                if (xraySpecial.putIfAbsent(cellKey(physical), special) == null) {
                    logger.info("透视识别特殊房间：{}（物理格 [{}, {}]）", special.name(), physical[0], physical[1]);
                }
                return;
            }
        }
        if (type != null && type.hasTemplate()) {
            found = identify(mc, mapCell, type, new BlockPos(physical[0] + 16, sampleY, physical[1] + 16));
        } else if (type == null || type == DungeonRoomType.UNKNOWN) {
            found = identifyBlind(mc, physical);
            // A blind match that claims a cell owned by a special or by a different room is
            // discarded and marked as tried.
            if (found != null && overlapsOtherRoom(found)) {
                xrayTried.put(cellKey(physical), tick);
                return;
            }
        }
        if (found == null) {
            xrayTried.put(cellKey(physical), tick);
            return;
        }
        // Each segment gets the same Identified object. Any placeholder on those cells is removed,
        // because the xray result replaces it.
        for (int[] segment : found.match().segments()) {
            long key = cellKey(segment);
            xray.put(key, found);
            placeholders.remove(key);
        }
    }

    /**
     * A segment already owned by the same template id does not count as an overlap. Only a
     * signature special or a different room id does.
     */
    private boolean overlapsOtherRoom(Identified found) {//是否占用了特殊房或其他已识别房间的格子
        for (int[] segment : found.match().segments()) {
            long key = cellKey(segment);
            if (xraySpecial.containsKey(key)) {
                return true;
            }
            Identified owner = identified.get(key);
            if (owner == null) {
                owner = xray.get(key);
            }
            if (owner != null && !owner.match().room().id().equals(found.match().room().id())) {
                return true;
            }
        }
        return false;
    }

    //粉色方块够多为小精灵房，四周墙内红色陶瓦够多为血房
    private DungeonRoomType signatureRoom(Minecraft mc, int[] physical, int y) {
        // The pink test samples every second block in x and z across layers y-2 to y+12: 16 × 16 ×
        // 15 = 3840 samples, of which 8 pink blocks are enough. Cells with missing chunks are
        // skipped sample by sample.
        int size = 32;
        int pink = 0;
        for (int dy = -2; dy <= 12; dy++) {
            for (int x = physical[0]; x < physical[0] + size; x += 2) {
                for (int z = physical[1]; z < physical[1] + size; z += 2) {
                    if (!DungeonMapUtils.hasChunk(mc.level, x, z)) continue;
                    Block block = mc.level.getBlockState(new BlockPos(x, y + dy, z)).getBlock();
                    if (block == Blocks.STAINED_GLASS.pink() || block == Blocks.STAINED_GLASS_PANE.pink()
                            || block == Blocks.WOOL.pink() || block == Blocks.DYED_TERRACOTTA.pink()) {
                        pink++;
                    }
                }
            }
        }
        if (pink >= 8) {
            return DungeonRoomType.FAIRY;
        }
        int red = 0;
        // Blood test: layers y+4 to y+10, positions 1 to 30 along each wall and depths 1 to 3
        // inward on all four walls. That is 7 × 30 × 3 × 4 = 2520 checks, and 64 red hits mark a
        // blood room.
        for (int dy = 4; dy <= 10; dy++) {
            int py = y + dy;
            for (int along = 1; along < size - 1; along++) {
                for (int depth = 1; depth <= 3; depth++) {
                    if (isRed(mc, physical[0] + along, py, physical[1] + depth)) red++;
                    if (isRed(mc, physical[0] + along, py, physical[1] + size - 1 - depth)) red++;
                    if (isRed(mc, physical[0] + depth, py, physical[1] + along)) red++;
                    if (isRed(mc, physical[0] + size - 1 - depth, py, physical[1] + along)) red++;
                }
            }
        }
        return red >= 64 ? DungeonRoomType.BLOOD : null;
    }

    /**
     * Returns false for blocks in unloaded chunks, so missing chunks lower the red count.
     */
    private static boolean isRed(Minecraft mc, int x, int y, int z) {
        if (!DungeonMapUtils.hasChunk(mc.level, x, z)) {
            return false;
        }
        return mc.level.getBlockState(new BlockPos(x, y, z)).is(Blocks.DYED_TERRACOTTA.red());
    }

    /**
     * Matches against every loaded template without map colour help, trying heights base, one
     * below and one above. The first height with a unique room id wins.
     */
    private Identified identifyBlind(Minecraft mc, int[] physical) {
        int y = doorY == Integer.MIN_VALUE ? mc.player.blockPosition().getY() : doorBase();
        List<DungeonRoom> rooms = DungeonRoomData.allRooms();
        for (int dy : new int[]{0, -1, 1}) {
            RoomMatcher.Match match = uniqueMatch(RoomMatcher.matchBlind(mc.level, physical[0], physical[1], y + dy, rooms));
            if (match != null) {
                logger.info("透视识别房间：{}（{}，西北角 [{}, {}]，验证 {} 块，错块 {}）",
                        match.room().name(), match.room().shape().folder(),
                        match.minX(), match.minZ(), match.checked(), match.mismatched());
                return new Identified(match);
            }
        }
        return null;
    }

    /**
     * Several matches are accepted when they all share the first match's room id. The first match
     * is returned, and any differing id rejects the result.
     */
    private static RoomMatcher.Match uniqueMatch(List<RoomMatcher.Match> matches) {
        if (matches.isEmpty()) {
            return null;
        }
        RoomMatcher.Match best = matches.get(0);
        for (int i = 1; i < matches.size(); i++) {
            if (!matches.get(i).room().id().equals(best.room().id())) {
                return null;//匹配到不同房间时不认
            }
        }
        return best;
    }

    /**
     * Example: cell A attempted at tick 100 with interval 40 is refused until tick 140. A
     * different cell is allowed at once and becomes the remembered cell.
     */
    private boolean shouldAttempt(long cell, int retryInterval) {
        if (cell == lastAttemptCell && tick - lastAttemptTick < retryInterval) {
            return false;
        }
        lastAttemptCell = cell;
        lastAttemptTick = tick;
        return true;
    }

    /**
     * Segments are checked in order and the first checkmark colour found wins. With mapRoomSize
     * 16, the walk goes from (x+8, z+8) down to (x+8, z+15) and skips pixels of the room's own
     * colour.
     */
    private DungeonCheckmark scanCheckmark(int[][] segments, DungeonRoomType type) {//从各格中心向下找对勾颜色
        int half = mapRoomSize / 2;
        for (int[] segment : segments) {
            int[] topLeft = DungeonMapUtils.mapPosFromPhysical(physicalEntrance, mapEntrance, mapRoomSize, segment);
            for (int offset = 0; offset < half; offset++) {
                byte color = DungeonMapUtils.color(map, topLeft[0] + half, topLeft[1] + half + offset);
                if (type != null && color == type.color) {//房间本身的颜色跳过
                    continue;
                }
                DungeonCheckmark checkmark = DungeonCheckmark.byColor(color);
                if (checkmark != DungeonCheckmark.NONE) {
                    return checkmark;
                }
            }
        }
        return DungeonCheckmark.NONE;
    }

    /**
     * Breadth-first search from the player's pixel over a 10-pixel lattice inside the map. The
     * first entrance-coloured pixel whose room measures at least 12 pixels wide is returned as {x,
     * z, size}. Returns null when no lattice point qualifies.
     */
    private static int[] findEntrance(MapItemSavedData map, int[] start) {
        Deque<int[]> queue = new ArrayDeque<>();
        LongSet seen = new LongOpenHashSet();
        queue.add(start);//从玩家位置出发按 10 像素步长广度搜索入口色
        seen.add(cellKey(start));
        int[][] steps = {{-10, 0}, {0, -10}, {10, 0}, {0, 10}};
        while (!queue.isEmpty()) {
            int[] pos = queue.poll();
            if (DungeonMapUtils.color(map, pos[0], pos[1]) == DungeonMapUtils.COLOR_ENTRANCE) {
                int[] found = entranceAt(map, pos[0], pos[1]);
                if (found != null) {
                    return found;
                }
            }
            for (int[] step : steps) {
                int nx = pos[0] + step[0];
                int nz = pos[1] + step[1];
                if (nx < 0 || nz < 0 || nx >= DungeonMapUtils.MAP_SIZE || nz >= DungeonMapUtils.MAP_SIZE) {
                    continue;
                }
                long key = DungeonMapUtils.cellKey(nx, nz);
                if (seen.add(key)) {
                    queue.add(new int[]{nx, nz});
                }
            }
        }
        return null;
    }

    /**
     * Walks left and then up along the entrance colour to reach the top-left corner, then measures
     * the width, capped at 32. For example, a walk ending at (35,47) with 18 entrance pixels to
     * the right returns {35, 47, 18}, and a width of 11 returns null.
     */
    private static int[] entranceAt(MapItemSavedData map, int x, int z) {
        while (DungeonMapUtils.color(map, x - 1, z) == DungeonMapUtils.COLOR_ENTRANCE) {//退到入口房的左上角
            x--;
        }
        while (DungeonMapUtils.color(map, x, z - 1) == DungeonMapUtils.COLOR_ENTRANCE) {
            z--;
        }
        int size = 0;
        while (size < 32 && DungeonMapUtils.color(map, x + size, z) == DungeonMapUtils.COLOR_ENTRANCE) {
            size++;
        }
        return size >= MIN_ROOM_SIZE ? new int[]{x, z, size} : null;
    }

    /**
     * Returns the saved data of the first non-equipment stack that has a map id with data
     * available.
     */
    private static MapItemSavedData findMap(Minecraft mc) {
        for (ItemStack stack : mc.player.getInventory().getNonEquipmentItems()) {
            MapId id = stack.get(DataComponents.MAP_ID);
            if (id == null) {
                continue;
            }
            MapItemSavedData data = MapItem.getSavedData(id, mc.level);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /**
     * Runs under scanLock. tick and prefetched are left as they are, so the deadlines below are
     * set relative to the current count.
     */
    private void reset(ClientLevel level) {
        synchronized (scanLock) {
            lastLevel = new WeakReference<>(level);
            map = null;
            playerPixel = null;
            mapEntrance = null;
            physicalEntrance = null;
            mapRoomSize = 0;
            identified.clear();
            placeholders.clear();
            secrets.clear();
            xray.clear();
            xrayTried.clear();
            xraySpecial.clear();
            xrayCursor = 0;
            doorKinds.clear();
            lastAttemptCell = Long.MIN_VALUE;
            lastAttemptTick = Long.MIN_VALUE;
            lastPlayerCell = Long.MIN_VALUE;
            secretPauseUntil = Long.MIN_VALUE;
            xrayStartTick = tick + XRAY_START_DELAY;
            nextShapeTick = tick + SHAPE_INTERVAL;
            // 0 lets the next counted tick wake a scan straight away.
            nextScanTick = 0L;
            scanInterval = MAX_SCAN_INTERVAL;
            scanMatched = false;
            doorY = Integer.MIN_VALUE;
            mortCell = null;
            shapeQueue.clear();
            shapeQueue.addAll(List.of(DungeonRoomType.TRAP, DungeonRoomType.MINIBOSS));
            current = null;
        }
    }

    private static long cellKey(int[] cell) {
        return DungeonMapUtils.cellKey(cell[0], cell[1]);
    }

    /**
     * Its identity stands for one matched room: every segment of that room maps to the same
     * instance, and scanTick's previous != now check and buildRooms' identity set both rely on
     * that.
     */
    private record Identified(RoomMatcher.Match match) {
    }
}
