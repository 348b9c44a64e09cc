/*
 * Tracks dungeon secret waypoints from the current map-scan snapshot and draws the ones not yet
 * done. Each client tick, onTick drops stale right-clicks and checks the room checkmark to raise
 * cleared notices. It then tests every secret that is not yet hidden against its category's
 * completion rule, and publishes the rest in visibleSecrets, which is the only thing the render
 * callback reads. A completion is stored as a scope#group token, so a secret disappears once all
 * of its groups are completed. Secrets without a group are hidden by position instead. All of this
 * state is wiped on each level change.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.hud.StarRailNotification;
import pers.XiaoShadiao.skydiao.hud.XSDHUD;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonCheckmark;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoom;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * 地牢秘密点位.
 * 
 * 按房间作用域记录已完成的秘密分组, 只渲染尚未完成的点位.
 * 作用域为房间的 minX:minZ, 完成标记为 作用域#分组.
 */
public class DungeonSecretWaypointListener extends AbstractListener {

    /**
     * NEAR_TICKS counts consecutive calls made while within range, one per tick per secret.
     * NEAR_DISTANCE_SQ is compared with the squared distance to the block centre, so 9.0 means 3
     * blocks.
     */
    private static final int NEAR_TICKS = 40;
    private static final double NEAR_DISTANCE_SQ =  3.0 * 3.0;
    /**
     * A right-click counts toward a secret only if it is no older than 10 seconds when checked.
     */
    private static final long CLICK_TTL_MILLIS = 10_000L;

    /**
     * Keyed by the System.currentTimeMillis() of each right-click. Two clicks in the same
     * millisecond share a key, so only the later position is kept.
     */
    private final Long2ObjectMap<BlockPos> recentClicks = new Long2ObjectOpenHashMap<>();
    // 作用域#分组, 已完成的分组不再显示.
    private final Set<String> completed = new HashSet<>();
    // 直接隐藏的点位.
    private final Set<BlockPos> excluded = new HashSet<>();
    // 玩家靠近点位的持续tick计数
    private final Object2IntMap<BlockPos> nearTicks = new Object2IntOpenHashMap<>();
    // 房间完成检测状态
    private String lastRoomScope;
    /**
     * Holds the checkmark seen on the previous tick for lastRoomScope. Notifications fire on the
     * change from this value to the new one.
     */
    private DungeonCheckmark lastCheckmark = DungeonCheckmark.NONE;
    /**
     * notifiedRoom and notifiedSecretsRoom hold the scope that last got each notice. The same room
     * cannot get the same notice twice in a row.
     */
    private String notifiedRoom;
    private String notifiedSecretsRoom;
    // 上一tick留下的需要显示的点位
    private volatile List<DungeonMapScanListener.Snapshot.SecretView> visibleSecrets = List.of();

    // 缓存点位名称文本
    private static final Map<String, Component> SECRET_LABELS = new HashMap<>();

    /**
     * @see AbstractListener#getListenerName
     */
    @Override
    public String getListenerName() {
        return "DungeonSecretWaypoint";
    }

    /**
     * @see AbstractListener#registerListeners
     */
    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
        ClientEntityEvents.ENTITY_UNLOAD.register(this::onEntityUnload);

        CustomFabricEvents.ON_INGAME_CLICK.register(this::onIngameClick);

        // Any level change clears everything, so completions from one run cannot hide secrets in a
        // later room with the same minX:minZ.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((mc, level) -> reset());
    }

    private void reset() {
        recentClicks.clear();
        completed.clear();
        excluded.clear();
        nearTicks.clear();
        lastRoomScope = null;
        lastCheckmark = DungeonCheckmark.NONE;
        notifiedRoom = null;
        notifiedSecretsRoom = null;
        visibleSecrets = List.of();
    }

    private void onTick(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Keys are click timestamps, so an entry is dropped once it is more than CLICK_TTL_MILLIS
        // old.
        recentClicks.long2ObjectEntrySet().removeIf(entry -> now - entry.getLongKey() > CLICK_TTL_MILLIS);

        DungeonMapScanListener.Snapshot snapshot = DungeonMapScanListener.getCurrent();
        if (snapshot == null) {
            // Clearing nearTicks here means a secret's counter starts from zero, not where it
            // stopped, when snapshots resume.
            nearTicks.clear();
            visibleSecrets = List.of();
            return;
        }

        // This runs before the empty-secrets check, so rooms without secrets still produce cleared
        // notifications.
        checkRoomCleared(snapshot);

        if (snapshot.secrets().isEmpty()) {
            nearTicks.clear();
            visibleSecrets = List.of();
            return;
        }

        for (DungeonMapScanListener.Snapshot.SecretView secret : snapshot.secrets()) {
            BlockPos pos = new BlockPos(secret.x(), secret.y(), secret.z());

            // Secrets that are already hidden are skipped, so they are neither re-completed nor
            // counted by nearLongEnough.
            if (isHidden(snapshot, secret)) {
                continue;
            }

            // Categories not listed here, such as superboom or stonk, are never completed in this
            // loop. They vanish only if other secrets complete all of their groups.
            switch (secret.category()) {
                case "chest":
                    BlockEntity blockEntity = mc.level.getBlockEntity(pos);
                    // getOpenNess(0.0F) above 0.01 means the chest lid has started to open.
                    if (blockEntity instanceof ChestBlockEntity chest && chest.getOpenNess(0.0F) > 0.01F) {
                        completeSecret(snapshot, secret);
                    }
                    break;
                case "bat":
                    // Because of short-circuit evaluation, the near counter is not advanced on
                    // ticks when a dead bat is already found.
                    if (deadBatNear(mc.level, pos) || nearLongEnough(mc, secret)) {
                        completeSecret(snapshot, secret);
                    }
                    break;
                case "item":
                    if (nearLongEnough(mc, secret)) {
                        completeSecret(snapshot, secret);
                    }
                    break;
                case "wither":
                case "essence":
                    // The block must be air before the click is looked up. A click on a block that
                    // is still there stays stored for a later tick until it expires.
                    if (mc.level.getBlockState(pos).isAir() && consumeClick(pos)) {
                        completeSecret(snapshot, secret);
                    }
                    break;
                case "lever":
                    if (consumeClick(pos)) {
                        // Levers are hidden by position rather than by group, so other secrets
                        // sharing their groups stay visible.
                        excluded.add(pos);
                    }
                    break;
                case "prince":
                    if (nearLongEnough(mc, secret)) {
                        // Prince secrets are also hidden only by position, matching isHidden,
                        // which never hides a prince through groups.
                        excluded.add(pos);
                    }
                    break;
            }
        }

        // This second pass runs after this tick's completions, so newly completed secrets are
        // already gone from the published list.
        List<DungeonMapScanListener.Snapshot.SecretView> visible = new ArrayList<>(snapshot.secrets().size());
        for (DungeonMapScanListener.Snapshot.SecretView secret : snapshot.secrets()) {
            if (!isHidden(snapshot, secret)) {
                visible.add(secret);
            }
        }

        visibleSecrets = visible;
    }

    /**
     * 检测房间是否完成并通知玩家.
     */
    private void checkRoomCleared(DungeonMapScanListener.Snapshot snapshot) {
        RoomMatcher.Match room = snapshot.room();
        if (room == null) {
            lastRoomScope = null;
            lastCheckmark = DungeonCheckmark.NONE;
            return;
        }
        // Built the same way as scope(); for example minX -200 and minZ -168 give "-200:-168".
        String scope = room.minX() + ":" + room.minZ();
        // On the first tick in a new room only the checkmark is recorded. Entering a room that is
        // already white or green raises no notice.
        if (!scope.equals(lastRoomScope)) {
            lastRoomScope = scope;
            lastCheckmark = snapshot.checkmark();
            return;
        }
        DungeonCheckmark checkmark = snapshot.checkmark();
        // NONE to WHITE while staying in the same room means the room was just cleared.
        if (lastCheckmark == DungeonCheckmark.NONE
                && checkmark == DungeonCheckmark.WHITE
                && !scope.equals(notifiedRoom)) {
            notifiedRoom = scope;
            if (ConfigManager.dungeonTipIfCleared.getValue()) {
                XSDHUD.starRailNotification.updateMessage("当前房间已清理完毕!",
                        StarRailNotification.Type.success);
            }
        }
        // A jump from NONE straight to GREEN raises only the secrets notice, because the cleared
        // test above needs WHITE.
        if ((lastCheckmark == DungeonCheckmark.NONE || lastCheckmark == DungeonCheckmark.WHITE)
                && checkmark == DungeonCheckmark.GREEN
                && !scope.equals(notifiedSecretsRoom)) {
            notifiedSecretsRoom = scope;
            if (ConfigManager.dungeonTipIfAllSecretFound.getValue()) {
                XSDHUD.starRailNotification.updateMessage("当前房间的秘密已寻找完毕!",
                        StarRailNotification.Type.success);
            }
        }
        // Updated on every tick in the same room, so each transition is seen once.
        lastCheckmark = checkmark;
    }

    /**
     * Searches the stored clicks for one at pos and removes the first match found, which follows
     * hash order rather than click time. Returns true only if that click is within the TTL, and
     * false if no click matches.
     */
    private boolean consumeClick(BlockPos pos) {
        long now = System.currentTimeMillis();
        LongIterator iterator = recentClicks.keySet().longIterator();
        while (iterator.hasNext()) {
            long time = iterator.nextLong();
            if (pos.equals(recentClicks.get(time))) {
                iterator.remove();
                return now - time <= CLICK_TTL_MILLIS;
            }
        }
        return false;
    }

    private boolean nearLongEnough(Minecraft mc, DungeonMapScanListener.Snapshot.SecretView secret) {
        BlockPos key = new BlockPos(secret.x(), secret.y(), secret.z());
        // Distance is measured from the block centre, at +0.5 on each axis.
        double distanceSq = mc.player.distanceToSqr(secret.x() + 0.5, secret.y() + 0.5, secret.z() + 0.5);
        if (distanceSq > NEAR_DISTANCE_SQ) {
            nearTicks.removeInt(key);
            return false;
        }
        // For example, standing within 3 blocks for 40 straight ticks gives counts 1 through 40,
        // and the 40th call returns true. Stepping out at any point removes the count.
        int ticks = nearTicks.getInt(key) + 1;
        nearTicks.put(key, ticks);
        return ticks >= NEAR_TICKS;
    }

    private static boolean deadBatNear(ClientLevel level, BlockPos pos) {
        // AABB(pos) is the unit block, and inflate(3.0) makes it 7×7×7, from pos-3 to pos+4 on
        // each axis.
        for (Bat bat : level.getEntitiesOfClass(Bat.class, new AABB(pos).inflate(3.0))) {
            if (bat.isDeadOrDying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An item entity unloading within 3 blocks of an item secret counts as a pickup, but only
     * while the player is also within 3 blocks of it. Only the first such secret is completed.
     */
    private void onEntityUnload(Entity entity, ClientLevel level) {
        if (!(entity instanceof ItemEntity)) {
            return;
        }
        if (mc.player == null) {
            return;
        }
        DungeonMapScanListener.Snapshot snapshot = DungeonMapScanListener.getCurrent();
        if (snapshot == null) {
            return;
        }
        for (DungeonMapScanListener.Snapshot.SecretView secret : snapshot.secrets()) {
            if (!"item".equals(secret.category())) {
                continue;
            }
            if (mc.player.distanceToSqr(secret.x() + 0.5, secret.y() + 0.5, secret.z() + 0.5) > NEAR_DISTANCE_SQ) {
                continue;
            }
            if (entity.distanceToSqr(secret.x() + 0.5, secret.y() + 0.5, secret.z() + 0.5) <= NEAR_DISTANCE_SQ) {
                completeSecret(snapshot, secret);
                return;
            }
        }
    }

    /**
     * Records the block under the crosshair with the time of the right-click, for consumeClick to
     * match later. It always returns false.
     */
    private boolean onIngameClick(CustomFabricEvents.ClickType clickType) {
        if (clickType != CustomFabricEvents.ClickType.RIGHT) {
            return false;
        }
        if (mc.hitResult instanceof BlockHitResult hit) {
            // immutable() stores a fixed position, so the key cannot change after it is recorded.
            recentClicks.put(System.currentTimeMillis(), hit.getBlockPos().immutable());
        }
        return false;
    }

    /**
     * Adds one token per group named by DungeonRoom.secretGroups; scope "-200:-168" and group "2"
     * give "-200:-168#2". A secret with no groups is added to excluded by its position instead.
     */
    private void completeSecret(DungeonMapScanListener.Snapshot snapshot,
            DungeonMapScanListener.Snapshot.SecretView trigger) {
        Set<String> tokens = DungeonRoom.secretGroups(trigger.name());
        if (tokens.isEmpty()) {
            excluded.add(new BlockPos(trigger.x(), trigger.y(), trigger.z()));
            return;
        }
        String scope = scope(snapshot);
        for (String token : tokens) {
            completed.add(scope + "#" + token);
        }
    }

    /**
     * A secret is hidden if its position is excluded. Otherwise it is hidden only when it is not a
     * prince, has at least one group, and every one of its groups is completed in the current
     * scope.
     */
    private boolean isHidden(DungeonMapScanListener.Snapshot snapshot,
            DungeonMapScanListener.Snapshot.SecretView secret) {
        if (excluded.contains(new BlockPos(secret.x(), secret.y(), secret.z()))) {
            return true;
        }
        if ("prince".equals(secret.category())) {
            return false;
        }
        Set<String> tokens = DungeonRoom.secretGroups(secret.name());
        if (tokens.isEmpty()) {
            return false;
        }
        String scope = scope(snapshot);
        for (String token : tokens) {
            if (!completed.contains(scope + "#" + token)) {
                return false;
            }
        }
        return true;
    }

    private static String scope(DungeonMapScanListener.Snapshot snapshot) {
        RoomMatcher.Match match = snapshot.room();
        // When no room is matched the scope is "-", so all such secrets share one pool of
        // completions.
        return match == null ? "-" : match.minX() + ":" + match.minZ();
    }

    // 渲染帧
    private void onLastRender(LevelRenderContext context) {
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Mode 0 draws nothing, 1 draws labels, 2 draws boxes, and 3 draws both.
        int mode = ConfigManager.dungeonSecretWaypoint.getValue();
        // Reading the volatile field once keeps both drawing passes on the same list.
        List<DungeonMapScanListener.Snapshot.SecretView> visible = visibleSecrets;
        if (mode == 0 || visible.isEmpty()) {
            return;
        }

        if (mode == 2 || mode == 3) {
            RenderUtils.WorldRender fill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_FILL);
            RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
            for (DungeonMapScanListener.Snapshot.SecretView secret : visible) {
                int rgb = colorFor(secret);
                // Unpacks RGB from the ARGB int and ignores alpha; 0xFFFFAA00 gives r=1.0,
                // g≈0.667, b=0.
                float r = ((rgb >> 16) & 0xFF) / 255.0F;
                float g = ((rgb >> 8) & 0xFF) / 255.0F;
                float b = (rgb & 0xFF) / 255.0F;
                BlockPos pos = new BlockPos(secret.x(), secret.y(), secret.z());
                // fill
                RenderUtils.renderESP(fill, pos, r, g, b, 0.45F, true);
                // line
                RenderUtils.renderESP(line, pos, r, g, b, 1.0F, false);
            }
            // Each renderer is finished once, after all boxes are queued.
            fill.finishDraw();
            line.finishDraw();
        }

        if (mode == 1 || mode == 3) {
            for (DungeonMapScanListener.Snapshot.SecretView secret : visible) {
                // 点位到玩家的距离
                double distance = Math.sqrt(mc.player.distanceToSqr(
                        secret.x() + 0.5, secret.y() + 0.5, secret.z() + 0.5));
                int rgb = colorFor(secret);
                // The key joins colour and name, so the same name in two colours, such as a
                // trapped chest and a normal chest, gets separate cached components. The distance
                // suffix is rebuilt every frame.
                Component nameLabel = SECRET_LABELS.computeIfAbsent(rgb + "\0" + secret.name(), key ->
                        Component.literal(secret.name()).withStyle(style -> style.withColor(rgb)));
                Component label = Component.empty()
                        .append(nameLabel)
                        .append(Component.literal(" " + Math.round(distance) + "m")
                                .withStyle(ChatFormatting.GRAY));
                // 渲染
                RenderUtils.renderWaypoint(context,
                        new Vec3(secret.x() + 0.5, secret.y() + 1.4, secret.z() + 0.5),
                        label, 1.5F);
            }
        }
    }

    /**
     * A chest whose block is currently a trapped chest is shown in dark red instead of the normal
     * chest colour.
     */
    private int colorFor(DungeonMapScanListener.Snapshot.SecretView secret) {
        if ("chest".equals(secret.category()) && mc.level != null
                && mc.level.getBlockState(new BlockPos(secret.x(), secret.y(), secret.z())).is(Blocks.TRAPPED_CHEST)) {
            return 0xFF8B0000;
        }
        return color(secret.category());
    }

    private static int color(String category) {
        // Unknown categories fall back to opaque white.
        return switch (category) {
            case "chest" -> 0xFFFFAA00;
            case "lever" -> 0xFF55FFFF;
            case "wither" -> 0xFFB45AFF;
            case "superboom" -> 0xFFFF5555;
            case "bat" -> 0xFFAA55FF;
            case "stonk" -> 0xFF55AAFF;
            case "entrance" -> 0xFFAAAAAA;
            case "aotv" -> 0xFF55FF55;
            case "pearl" -> 0xFFAA00FF;
            case "fairysoul" -> 0xFFFF88DD;
            case "key" -> 0xFFFFD700;
            case "item" -> 0xFFFFFF55;
            case "prince" -> 0xFFFF55FF;
            default -> 0xFFFFFFFF;
        };
    }
}
