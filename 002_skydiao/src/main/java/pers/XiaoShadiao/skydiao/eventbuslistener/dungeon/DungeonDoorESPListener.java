/*
 * Outlines the dungeon door to open next, seen through walls, using the latest map snapshot from
 * DungeonMapScanListener. Chat messages set the key flag and blood-door state, and a level change
 * resets them together with the marked door. On each render frame a DOOR_FAIRY door in the
 * snapshot is drawn if present. Otherwise the map is scanned for the first door-colored gap pixel,
 * which is stored as the marked door and drawn in world space. isMarked lets other code compare
 * snapshot doors with that mark.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonMapUtils;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * 地牢门 ESP：根据地图快照给下一扇凋零门/血门画框，持有钥匙时换色。
 */
public class DungeonDoorESPListener extends AbstractListener {
    /** 凋零门在地图上的颜色。 */
    private static final byte COLOR_WITHER_DOOR = 119;
    /**
     * World Y of the box bottom; every box spans DOOR_Y to DOOR_Y + DOOR_HEIGHT.
     */
    private static final int DOOR_Y = 69;
    private static final int DOOR_HEIGHT = 4;
    /**
     * Matched against the whole color-stripped message; either key pickup text sets chatHasKey.
     */
    private static final Pattern KEY_FOUND = Pattern.compile(
            "^RIGHT CLICK on (?:the BLOOD DOOR|a WITHER door) to open it\\. This key can only be used to open 1 door!$");
    /**
     * The opener must be a single word, e.g. "Steve opened a WITHER door!".
     */
    private static final Pattern WITHER_DOOR_OPENED = Pattern.compile(
            "^\\w+ opened a WITHER door!$");
    private static final String BLOOD_DOOR_OPENED = "The BLOOD DOOR has been opened!";

    /** 聊天栏提示已拾取钥匙。 */
    private static volatile boolean chatHasKey;
    /** 血门是否已开启，切换世界时清掉。 */
    private static volatile boolean bloodDoorOpened;

    /** 当前标记的门的地图坐标；MIN_VALUE 表示没有标记。 */
    private static volatile int markedMapX = Integer.MIN_VALUE;
    private static volatile int markedMapZ = Integer.MIN_VALUE;
    /**
     * True when the marked door came from the east-west scan; only meaningful while markedMapX is
     * not MIN_VALUE.
     */
    private static volatile boolean markedEastWest;

    public static boolean hasKey() {
        return chatHasKey;
    }

    /** 判断快照里的门是否就是当前标记的门（方向相同，且中心在 4 格以内）。 */
    public static boolean isMarked(DungeonMapScanListener.Snapshot.DoorView door) {
        // Each field is read once into a local, so the checks below use consistent values.
        int mx = markedMapX;
        int mz = markedMapZ;
        if (mx == Integer.MIN_VALUE) return false;
        if (door.eastWest() != markedEastWest) return false;
        if (door.eastWest()) {
            // Example for an east-west door at z = 40 with height 4: the center is 42, and with
            // markedMapZ 44 the difference is 2, which is within 4, so it matches. x must be equal
            // exactly.
            return door.x() == mx && Math.abs(door.z() + door.height() / 2 - mz) <= 4;
        }
        return door.z() == mz && Math.abs(door.x() + door.width() / 2 - mx) <= 4;
    }

    @Override
    public String getListenerName() { return "DungeonDoorESP"; }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onRender);
        ClientReceiveMessageEvents.GAME.register(this::onChat);
        // markedEastWest is left as is, but isMarked already returns false once markedMapX is
        // MIN_VALUE.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(
                (mc, level) -> { chatHasKey = false; bloodDoorOpened = false; markedMapX = Integer.MIN_VALUE; markedMapZ = Integer.MIN_VALUE; });
    }

    private void onChat(Component message, boolean overlay) {
        // Action-bar overlay messages are ignored.
        if (overlay) return;
        var stripped = ToolList.getInstance().deleteColorCode(message.getString());
        if (KEY_FOUND.matcher(stripped).matches()) {
            chatHasKey = true;
        } else if (stripped.equals(BLOOD_DOOR_OPENED)) {
            // Opening the blood door also stops the next-door search below; a wither door only
            // uses up the key.
            chatHasKey = false;
            bloodDoorOpened = true;
        } else if (WITHER_DOOR_OPENED.matcher(stripped).matches()) {
            chatHasKey = false;
        }
    }

    private void onRender(LevelRenderContext ctx) {
        if (!ConfigManager.dungeonDoorESP.getValue()) return;
        // Also depends on the map xray setting being on.
        if (!ConfigManager.dungeonMapXray.getValue()) return;

        var snapshot = DungeonMapScanListener.getCurrent();
        if (snapshot == null) return;

        // Each box is drawn twice: a translucent fill, then an opaque outline.
        var fill = RenderUtils.createWorldRenderInstance(ctx, CustomRenderPipeline.THROUGH_WALLS_FILL);
        var line = RenderUtils.createWorldRenderInstance(ctx, CustomRenderPipeline.THROUGH_WALLS_LINE);
        boolean hasKey = hasKey();

        // 快照里已有 kind 为 3 的门时只画这一扇
        for (var door : snapshot.doors()) {
            // The first such door with a usable box wins. Both buffers are flushed before
            // returning, and the marked door is not updated in this branch.
            if (door.kind() != DungeonMapScanListener.DOOR_FAIRY) continue;
            AABB box = doorBox(snapshot, door);
            if (box == null) continue;
            if (hasKey) {
                renderBox(fill, line, box, 1.0f, 0.41f, 0.71f);
            } else {
                renderBox(fill, line, box, 1.0f, 0.0f, 0.0f);
            }
            fill.finishDraw();
            line.finishDraw();
            return;
        }

        // Once the blood door has opened, there is no target and the mark is cleared.
        DoorTarget target = bloodDoorOpened ? null : findNextDoor(snapshot);
        if (target == null) {
            markedMapX = Integer.MIN_VALUE;
            markedMapZ = Integer.MIN_VALUE;
        } else {
            markedMapX = target.mapX();
            markedMapZ = target.mapZ();
            markedEastWest = target.eastWest();
            if (hasKey) {
                renderBox(fill, line, target.box(), 0.0f, 1.0f, 0.0f);
            } else {
                renderBox(fill, line, target.box(), 1.0f, 0.0f, 0.0f);
            }
        }

        fill.finishDraw();
        line.finishDraw();
    }

    private record DoorTarget(AABB box, int mapX, int mapZ, boolean eastWest) {}

    private static void renderBox(RenderUtils.WorldRender fill, RenderUtils.WorldRender line, AABB box,
            float r, float g, float b) {
        RenderUtils.renderESP(fill, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, r, g, b, 0.4f, true);
        RenderUtils.renderESP(line, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, r, g, b, 1.0f, false);
    }

    /** 由快照中门的地图坐标反推所在房间格，再换算成世界中的门框。 */
    private static AABB doorBox(DungeonMapScanListener.Snapshot snapshot, DungeonMapScanListener.Snapshot.DoorView door) {
        // The phase is the entrance position modulo pitch, which aligns the room grid to the
        // entrance. For example, with pitch 20 and an entrance column of 45, phaseX is 5.
        int size = snapshot.mapRoomSize();
        if (size <= 0) return null;
        int pitch = DungeonMapUtils.mapPitch(size);
        int phaseX = Math.floorMod(snapshot.mapEntrance()[0], pitch);
        int phaseZ = Math.floorMod(snapshot.mapEntrance()[1], pitch);
        int cellX;
        int cellZ;
        if (door.eastWest()) {
            // An east-west door pixel sits size pixels right of its room's left edge. Its z is
            // snapped down to the room row that contains it.
            cellX = door.x() - size;
            cellZ = phaseZ + Math.floorDiv(door.z() - phaseZ, pitch) * pitch;
        } else {
            cellX = phaseX + Math.floorDiv(door.x() - phaseX, pitch) * pitch;
            cellZ = door.z() - size;
        }
        int[] cell = DungeonMapUtils.physicalFromMap(snapshot.physicalEntrance(), snapshot.mapEntrance(), size,
                new int[]{cellX, cellZ});
        if (door.eastWest()) {
            // The box is 3 blocks wide and sits at offsets 30–33 and 14–17 from the room cell's
            // world corner; north-south doors swap the axes.
            return new AABB(cell[0] + 30, DOOR_Y, cell[1] + 14, cell[0] + 33, DOOR_Y + DOOR_HEIGHT, cell[1] + 17);
        }
        return new AABB(cell[0] + 14, DOOR_Y, cell[1] + 30, cell[0] + 17, DOOR_Y + DOOR_HEIGHT, cell[1] + 33);
    }

    /** 在地图的房间间隙里扫描门的颜色，先找南北向的门，再找东西向的门。 */
    private static DoorTarget findNextDoor(DungeonMapScanListener.Snapshot snapshot) {
        // North-south gaps are scanned first, at each room's middle column and the row just past
        // the room, then east-west gaps. Order is x then z ascending, and the first door-colored
        // pixel wins by scan order, not by distance.
        MapItemSavedData map = snapshot.map();
        int size = snapshot.mapRoomSize();
        if (map == null || size <= 0) return null;
        int pitch = DungeonMapUtils.mapPitch(size);
        int phaseX = Math.floorMod(snapshot.mapEntrance()[0], pitch);
        int phaseZ = Math.floorMod(snapshot.mapEntrance()[1], pitch);
        for (int x = phaseX + size / 2; x < DungeonMapUtils.MAP_SIZE; x += pitch) {
            for (int z = phaseZ + size; z < DungeonMapUtils.MAP_SIZE; z += pitch) {
                if (!isDoorColor(DungeonMapUtils.color(map, x, z))) continue;
                int[] cell = DungeonMapUtils.physicalFromMap(snapshot.physicalEntrance(),
                        snapshot.mapEntrance(), size, new int[]{x - size / 2, z - size});
                AABB box = new AABB(cell[0] + 14, DOOR_Y, cell[1] + 30, cell[0] + 17, DOOR_Y + DOOR_HEIGHT, cell[1] + 33);
                return new DoorTarget(box, x, z, false);
            }
        }
        for (int x = phaseX + size; x < DungeonMapUtils.MAP_SIZE; x += pitch) {
            for (int z = phaseZ + size / 2; z < DungeonMapUtils.MAP_SIZE; z += pitch) {
                if (!isDoorColor(DungeonMapUtils.color(map, x, z))) continue;
                int[] cell = DungeonMapUtils.physicalFromMap(snapshot.physicalEntrance(),
                        snapshot.mapEntrance(), size, new int[]{x - size, z - size / 2});
                AABB box = new AABB(cell[0] + 30, DOOR_Y, cell[1] + 14, cell[0] + 33, DOOR_Y + DOOR_HEIGHT, cell[1] + 17);
                return new DoorTarget(box, x, z, true);
            }
        }
        return null;
    }

    /**
     * Both wither doors and the blood door count as targets.
     */
    private static boolean isDoorColor(byte color) {
        return color == COLOR_WITHER_DOOR || color == DungeonMapUtils.COLOR_BLOOD;
    }
}
