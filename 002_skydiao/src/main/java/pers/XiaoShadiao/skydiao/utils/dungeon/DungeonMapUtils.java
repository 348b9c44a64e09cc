/*
 * Converts between three coordinate systems of a dungeon: world blocks, 32-block physical room
 * cells, and room cells on the 128×128 map item. The entrance, known in both world and map
 * coordinates, anchors the conversion. mapCellOf, roomGrid, mapPosFromPhysical and physicalFromMap
 * all take it as their reference, so it must be located first. roomSegments walks connected cells
 * of one color to recover a room's footprint, and the other helpers classify map pixels, doorway
 * blocks and loaded chunks.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * 地下城地图的底层原语：房间网格常量、地图格 / 物理坐标换算、形状提取。
 */
public final class DungeonMapUtils {

    private DungeonMapUtils() {}

    // Hypixel SkyBlock Catacombs 的 MapItem 色块编码。
    public static final byte COLOR_ENTRANCE = 30;
    public static final byte COLOR_ROOM     = 63;
    public static final byte COLOR_TRAP     = 62;
    public static final byte COLOR_PUZZLE   = 66;
    public static final byte COLOR_MINIBOSS = 74;
    public static final byte COLOR_FAIRY    = 82;
    public static final byte COLOR_BLOOD    = 18;
    public static final byte COLOR_UNKNOWN  = 85;

    // checkmark 的 MapItem 色块编码。
    public static final byte COLOR_WHITE_CHECK = 34;
    /**
     * This equals COLOR_ENTRANCE, and COLOR_RED_CROSS equals COLOR_BLOOD, so what one of these
     * bytes means depends on which enum's byColor is asked.
     */
    public static final byte COLOR_GREEN_CHECK = 30;
    public static final byte COLOR_RED_CROSS   = 18;

    /** 物理房间格步长（方块）。 */
    public static final int ROOM_PITCH = 32;

    /** 地图边长（像素）。 */
    public static final int MAP_SIZE = 128;

    /** 地图上相邻房间之间的间隙（像素）。 */
    public static final int MAP_ROOM_GAP = 4;

    /**
     * 坐标打包成 long key（x 高 32 位 / z 低 32 位）。
     */
    public static long cellKey(int x, int z) {
        // Masking z stops a negative z from sign-extending over x; for example, cellKey(1, -1) is
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** {@link #cellKey} 的反向。返回 {@code int[]{x, z}}。 */
    public static int[] cellPos(long key) {
        // The arithmetic shift restores a negative x, and the int cast of the low half restores
        // the sign of z.
        return new int[]{(int) (key >> 32), (int) (key & 0xFFFFFFFFL)};
    }

    /**
     * 把世界方块坐标 {@code (x, z)} 映射到它所属物理房间的左上角 {@code (minX, minZ)}。
     */
    public static int[] physicalRoomPos(double x, double z) {
        // Flooring x + 8.5 and then removing the remainder mod 32 and a further 8 snaps to room
        // origins at 32k − 8; for x = 10.0, vx = 18 and 18 − 18 − 8 = −8, a room that covers x
        // from −8 to 23.
        int vx = (int) Math.floor(x + 8.5);
        int vz = (int) Math.floor(z + 8.5);
        return new int[]{
                vx - Math.floorMod(vx, ROOM_PITCH) - 8,
                vz - Math.floorMod(vz, ROOM_PITCH) - 8};
    }

    /** 取地图指定像素的色块；越界返回 -1。 */
    public static byte color(MapItemSavedData map, int x, int z) {
        if (x < 0 || z < 0 || x >= MAP_SIZE || z >= MAP_SIZE) {
            return -1;
        }
        // Colors are stored row-major with 128 per row, so z << 7 is z × 128.
        return map.colors[x + (z << 7)];
    }

    /**
     * 在地图上定位本人位置：取第一个 {@code renderOnFrame} 的装饰物，把 {@code x/y} 的 ½ 加上 64
     * 得到 128×128 地图上的像素坐标；找不到返回 {@code null}。
     */
    public static int[] playerPixel(MapItemSavedData map) {
        for (MapDecoration d : map.getDecorations()) {
            if (!d.renderOnFrame()) {
                continue;
            }
            // The shift halves the value and rounds negatives down (−3 becomes −2); adding 64 then
            // moves the map-centred value into the 0..127 pixel range.
            return new int[]{(d.x() >> 1) + MAP_SIZE / 2, (d.y() >> 1) + MAP_SIZE / 2};
        }
        return null;
    }

    /** 地图上房间格间距 = {@code mapRoomSize + MAP_ROOM_GAP}。 */
    public static int mapPitch(int mapRoomSize) {
        return mapRoomSize + MAP_ROOM_GAP;
    }

    /**
     * 地图像素 {@code pixel} 所在房间格的左上角，网格相位与入口对齐。
     */
    public static int[] mapCellOf(int[] pixel, int[] mapEntrance, int mapRoomSize) {
        int pitch = mapPitch(mapRoomSize);
        // This snaps to the grid whose phase is the entrance position mod pitch; with a 16-pixel
        // room (pitch 20) and entrance x 5, pixel 47 gives 47 − floorMod(42, 20) = 45.
        return new int[]{
                pixel[0] - Math.floorMod(pixel[0] - Math.floorMod(mapEntrance[0], pitch), pitch),
                pixel[1] - Math.floorMod(pixel[1] - Math.floorMod(mapEntrance[1], pitch), pitch)};
    }

    /**
     * 由入口的 (物理 → 地图) 对位算出物理房间左上角 {@code physicalPos} 在地图上的位置。
     * 物理每格 32 方块对应地图 {@link #mapPitch} 像素。
     */
    public static int[] mapPosFromPhysical(int[] physicalEntrance, int[] mapEntrance, int mapRoomSize, int[] physicalPos) {
        int pitch = mapPitch(mapRoomSize);
        // The result is exact when the offset is a multiple of ROOM_PITCH, as physicalRoomPos
        // results are; otherwise Java division truncates toward zero. For example, an offset of 64
        // blocks at pitch 20 adds 40 pixels.
        return new int[]{
                mapEntrance[0] + (physicalPos[0] - physicalEntrance[0]) / ROOM_PITCH * pitch,
                mapEntrance[1] + (physicalPos[1] - physicalEntrance[1]) / ROOM_PITCH * pitch};
    }

    /**
     * {@link #mapPosFromPhysical} 的反向：给定地图像素，反解到该房间左上角的物理世界坐标
     * {@code (minX, minZ)}。
     */
    public static int[] physicalFromMap(int[] physicalEntrance, int[] mapEntrance, int mapRoomSize, int[] mapPos) {
        int pitch = mapPitch(mapRoomSize);
        // Offsets from mapCellOf are multiples of pitch, so 40 pixels at pitch 20 become 2 × 32 =
        // 64 blocks; other offsets truncate toward zero.
        return new int[]{
                physicalEntrance[0] + (mapPos[0] - mapEntrance[0]) / pitch * ROOM_PITCH,
                physicalEntrance[1] + (mapPos[1] - mapEntrance[1]) / pitch * ROOM_PITCH};
    }

    /**
     * 从地图给定房间格出发，4 连通 BFS 出与之相连的所有同色房间格左上角像素 {@code (mapX, mapZ)}。
     * 两格之间的间隙也为同色时才视为相连。
     */
    public static int[][] roomSegments(MapItemSavedData map, int[] mapCell, int mapRoomSize, byte color) {
        int pitch = mapPitch(mapRoomSize);
        List<int[]> segments = new ArrayList<>();
        Deque<int[]> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        queue.add(mapCell);
        visited.add(cellKey(mapCell[0], mapCell[1]));
        while (!queue.isEmpty()) {
            int[] s = queue.poll();
            // Each cell's color is tested at its top-left pixel, so a start cell of another color
            // yields an empty array.
            if (color(map, s[0], s[1]) != color) {
                continue;
            }
            segments.add(s);
            // 每项：相邻格左上角 x, z，以及两格之间间隙上的检查像素 x, z
            int[][] neighbors = {
                    {s[0] - pitch, s[1], s[0] - 1, s[1]},
                    {s[0], s[1] - pitch, s[0], s[1] - 1},
                    {s[0] + pitch, s[1], s[0] + mapRoomSize, s[1]},
                    {s[0], s[1] + pitch, s[0], s[1] + mapRoomSize}
            };
            for (int[] n : neighbors) {
                // visited.add is tested last, so a neighbor rejected through one gap can still be
                // reached through another. With size 16 and the cell at (45, 25), the right
                // neighbor is (65, 25), tested at gap pixel (61, 25).
                if (color(map, n[2], n[3]) == color && n[0] >= 0 && n[1] >= 0
                        && n[0] + mapRoomSize <= MAP_SIZE && n[1] + mapRoomSize <= MAP_SIZE
                        && visited.add(cellKey(n[0], n[1]))) {
                    queue.add(new int[]{n[0], n[1]});
                }
            }
        }
        return segments.toArray(new int[0][]);
    }

    /**
     * 该方块是否落在两个相邻房间之间的门位（y 66..73，与门中心对齐的 5 宽走廊）。
     */
    public static boolean inDoorway(BlockPos pos) {
        int y = pos.getY();
        if (y < 66 || y > 73) {
            return false;
        }
        // Subtracting 8 puts offset 16 on the seam between physicalRoomPos rooms (origins at 32k −
        // 8) and offset 0 on a room's center line.
        int x = Math.floorMod(pos.getX() - 8, ROOM_PITCH);
        int z = Math.floorMod(pos.getZ() - 8, ROOM_PITCH);
        // 门位于格内 13..17 的一条轴上，且另一条轴贴近房间边缘（<= 2 或 >= 28）
        boolean blockedByX = z < 13 || z > 17 || (x > 2 && x < 28);
        boolean blockedByZ = x < 13 || x > 17 || (z > 2 && z < 28);
        // Either axis passing is enough; for X = 24 and Z = 8 the offsets are x = 16 and z = 0, so
        // blockedByZ is false and the block is a doorway while y is in range.
        return !(blockedByX && blockedByZ);
    }

    /**
     * 地图格是否已揭露：颜色为 0 或 UNKNOWN 时为否，否则须能识别为非 UNKNOWN 的房间类型。
     */
    public static boolean isRevealed(MapItemSavedData map, int x, int z) {
        byte c = color(map, x, z);
        if (c == 0 || c == COLOR_UNKNOWN) {
            return false;
        }
        // Codes that name no DungeonRoomType, such as COLOR_WHITE_CHECK, make byColor return null
        // and count as hidden.
        DungeonRoomType type = DungeonRoomType.byColor(c);
        return type != null && type != DungeonRoomType.UNKNOWN;
    }

    /** 该世界坐标对应 chunk 是否已加载。 */
    public static boolean hasChunk(ClientLevel level, int x, int z) {
        // Shifting by 4 is floor division by 16, which gives correct chunk coordinates for
        // negative x and z as well.
        return level.getChunkSource().hasChunk(x >> 4, z >> 4);
    }

    /** 包围盒四个角所在的 chunk 是否都已加载。 */
    public static boolean isLoaded(ClientLevel level, int minX, int minZ, int maxX, int maxZ) {
        return hasChunk(level, minX, minZ) && hasChunk(level, maxX, minZ)
                && hasChunk(level, minX, maxZ) && hasChunk(level, maxX, maxZ);
    }

    /**
     * 地图上的房间格网格：相位 {@code (phaseX, phaseZ)} 为入口格坐标 mod pitch，间隔 {@code pitch}，
     * 每轴 {@code cells} 格。
     */
    public record MapGrid(int phaseX, int phaseZ, int pitch, int size, int cells) {

        /** 第 {@code cell} 号格左上角的像素 x。 */
        public int x(int cell) {
            return phaseX + cell * pitch;
        }

        /** 第 {@code cell} 号格左上角的像素 z。 */
        public int z(int cell) {
            return phaseZ + cell * pitch;
        }

        /** 以该像素为左上角的房间格完全落在 128 图幅内。 */
        public boolean fits(int pixelX, int pixelZ) {
            return pixelX >= 0 && pixelZ >= 0 && pixelX + size <= MAP_SIZE && pixelZ + size <= MAP_SIZE;
        }
    }

    public static MapGrid roomGrid(int[] mapEntrance, int mapRoomSize) {
        int pitch = mapPitch(mapRoomSize);
        // cells is one more than 128 / pitch, so the grid reaches the map edge from any phase. The
        // last cell can overhang: with size 16 and phase 5, x(6) = 125 and fits(125, …) is false.
        return new MapGrid(Math.floorMod(mapEntrance[0], pitch), Math.floorMod(mapEntrance[1], pitch),
                pitch, mapRoomSize, MAP_SIZE / pitch + 1);
    }
}
