/*
 * Draws the dungeon map from the snapshot held by DungeonMapScanListener. The layers are a
 * translucent background 128 units across, each room's segments colored by type with an optional
 * checkmark square, the doors, and a marker for every player in the level. Each marker is placed
 * by converting the player's world position, relative to the entrance, into map units. The HUD
 * draws at (4, 4) at scale 1 without a mouse, while other callers pass a scale, mouse position and
 * highlighted player and get back the UUID of the marker under the mouse. Nothing is drawn until a
 * snapshot with a positive room size exists.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.eventbuslistener.dungeon.DungeonMapScanListener;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonCheckmark;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonMapUtils;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoomType;

/**
 * 地牢地图: 按地图扫描的快照画房间, 门和队友的位置. Leap界面里也用它画地图.
 */
public class DungeonMapHUD extends XSDHUD {
    /** 玩家标记的边长(像素). */
    private static final int MARKER_SIZE = 4;

    /** 已有扫描好的地图时才能画. */
    public static boolean canRenderMap() {
        DungeonMapScanListener.Snapshot snapshot = DungeonMapScanListener.getCurrent();
        // A room size of 0 or less is treated as no map yet.
        return snapshot != null && snapshot.mapRoomSize() > 0;
    }

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "dungeon_map"), this);
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        if (!canRenderMap()) return;
        // -1, -1 stands for no mouse and null for no highlighted player, and the returned UUID is
        // not used here.
        renderMap(context, 4, 4, 1F, -1, -1, null);
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        return "DungeonMap";
    }

    /**
     * 在(x, y)处画边长128*scale的地图, highlightedPlayer的标记高亮. 返回鼠标下的玩家标记的UUID, 没有时返回null.
     */
    public @Nullable UUID renderMap(GuiGraphicsExtractor g, int x, int y, float scale, int mouseX, int mouseY, @Nullable UUID highlightedPlayer) {
        DungeonMapScanListener.Snapshot snapshot = DungeonMapScanListener.getCurrent();
        // Checked again here because renderMap can be called without canRenderMap.
        if (snapshot == null || snapshot.mapRoomSize() <= 0) return null;
        int roomSize = snapshot.mapRoomSize();
        // 0x80000000 is half-transparent black.
        g.fill(x, y, x + Math.round(128 * scale), y + Math.round(128 * scale), 0x80000000);
        for (DungeonMapScanListener.Snapshot.RoomView room : snapshot.rooms()) {
            for (int[] segment : room.segments()) {
                // Each segment is a square roomSize map units wide, anchored at its top-left map
                // corner.
                fill(g, x, y, scale, segment[0], segment[1], roomSize, roomSize, roomColor(room.type()));
            }
            // 对勾画在房间第一格的中心
            if (room.checkmark() != DungeonCheckmark.NONE && room.segments().length > 0) {
                int[] first = room.segments()[0];
                // For example, with roomSize 18 and a first segment at (10, 20), the 4×4 mark
                // spans 17 to 21 and 27 to 31, centered at (19, 29).
                fill(g, x, y, scale, first[0] + roomSize / 2 - 2, first[1] + roomSize / 2 - 2, 4, 4, checkmarkColor(room.checkmark()));
            }
        }
        for (DungeonMapScanListener.Snapshot.DoorView door : snapshot.doors()) {
            fill(g, x, y, scale, door.x(), door.z(), door.width(), door.height(), doorColor(door.kind()));
        }

        UUID hovered = null;
        // Without a level, rooms and doors are already drawn, and only the player markers are
        // skipped.
        if (mc.level == null) return null;
        // Map units per room step for this room size, used to scale world offsets.
        int pitch = DungeonMapUtils.mapPitch(roomSize);
        for (AbstractClientPlayer player : mc.level.players()) {
            // 一格房间32格方块对应地图上pitch像素
            double mapX = snapshot.mapEntrance()[0] + (player.getX() - snapshot.physicalEntrance()[0]) * pitch / DungeonMapUtils.ROOM_PITCH;
            double mapZ = snapshot.mapEntrance()[1] + (player.getZ() - snapshot.physicalEntrance()[1]) * pitch / DungeonMapUtils.ROOM_PITCH;
            // Subtracting half of MARKER_SIZE centers the marker on the point, and the marker
            // itself is not scaled.
            int left = x + (int) Math.round(mapX * scale) - MARKER_SIZE / 2;
            int top = y + (int) Math.round(mapZ * scale) - MARKER_SIZE / 2;
            // The half-open bounds match the filled square, and if markers overlap, the last
            // player in the list is returned.
            boolean hover = mouseX >= left && mouseX < left + MARKER_SIZE && mouseY >= top && mouseY < top + MARKER_SIZE;
            if (hover) hovered = player.getUUID();
            // Hovered or highlighted markers are yellow, and all others are green.
            boolean highlighted = hover || player.getUUID().equals(highlightedPlayer);
            g.fill(left, top, left + MARKER_SIZE, top + MARKER_SIZE, highlighted ? 0xFFFFFF55 : 0xFF55FF55);
        }
        return hovered;
    }

    private static void fill(GuiGraphicsExtractor g, int x, int y, float scale, int mapX, int mapZ, int width, int height, int color) {
        // Each edge is rounded separately after scaling, so neighboring cells meet without gaps.
        // At scale 1.5, a cell from 0 to 18 covers 0 to 27, and the next cell starting at 18
        // begins at 27.
        g.fill(x + Math.round(mapX * scale), y + Math.round(mapZ * scale),
                x + Math.round((mapX + width) * scale), y + Math.round((mapZ + height) * scale), color);
    }

    private static int roomColor(DungeonRoomType type) {
        // As a switch expression without a default, it must cover every DungeonRoomType, so adding
        // a type needs a branch here.
        return switch (type) {
            case ENTRANCE -> 0xFF007C00;
            case ROOM -> 0xFF6B3A11;
            case TRAP -> 0xFFD87F33;
            case PUZZLE -> 0xFF7F3FB2;
            case MINIBOSS -> 0xFFE5E533;
            case FAIRY -> 0xFFF27FA5;
            case BLOOD -> 0xFFFF0000;
            case UNKNOWN -> 0xFF404040;
        };
    }

    private static int checkmarkColor(DungeonCheckmark checkmark) {
        return switch (checkmark) {
            case WHITE -> 0xFFFFFFFF;
            case GREEN -> 0xFF00FF00;
            // Any checkmark other than WHITE or GREEN is drawn red.
            default -> 0xFFFF0000;
        };
    }

    private static int doorColor(int kind) {
        return switch (kind) {
            case DungeonMapScanListener.DOOR_WITHER -> 0xFF101010;
            case DungeonMapScanListener.DOOR_BLOOD -> 0xFFFF0000;
            case DungeonMapScanListener.DOOR_FAIRY -> 0xFFF27FA5;
            // Any other door kind uses the same brown as ROOM.
            default -> 0xFF6B3A11;
        };
    }
}
