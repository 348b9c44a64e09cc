/*
 * Holds one room template: its id, name, shape, an immutable secret list and a packed block array.
 * It also holds the occupancy of each 32-block cell, which the constructor computes once from the
 * x and z bytes of every block. Secret names carry slash-separated groups before a " - "
 * separator; secretGroups parses each distinct name once and serves later calls from a shared
 * concurrent cache.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 房间形状模板的轻对象：元数据 + 已解压的 block 数组。block id 映射由 {@link DungeonRoomData}
 * 在外部维护，对象本身不带映射。
 *
 * <p>block 打包格式中 x 位于 bit 24..31，z 位于 bit 8..15。
 */
public final class DungeonRoom {

    public record Secret(String name, String category, int x, int y, int z) {
    }

    /** {@link #secretGroups} 的解析缓存。 */
    private static final ConcurrentMap<String, Set<String>> SECRET_GROUPS_CACHE = new ConcurrentHashMap<>();

    /**
     * secret 名称 " - " 之前部分按 "/" 切出的分组：{@code "Item/Bats - ..."} → {@code ["Item","Bats"]}。
     * 不含 " - " 时返回空集合。
     */
    public static Set<String> secretGroups(String secretName) {
        // computeIfAbsent runs the parser once per distinct name, and every caller then receives
        // the same cached set.
        return SECRET_GROUPS_CACHE.computeIfAbsent(secretName, DungeonRoom::parseSecretGroups);
    }

    private static Set<String> parseSecretGroups(String secretName) {
        int sep = secretName.indexOf(" - ");
        if (sep < 0) {
            return Set.of();
        }
        Set<String> groups = new HashSet<>();
        // Empty pieces are dropped, so " - x" (separator at index 0) yields an empty set and
        // "Item//Bats - x" yields Item and Bats.
        for (String g : secretName.substring(0, sep).split("/")) {
            g = g.trim();
            if (!g.isEmpty()) {
                groups.add(g);
            }
        }
        return groups;
    }

    private final String id;
    private final String name;
    private final RoomShape shape;
    private final List<Secret> secrets;      // 不可变
    private final int[] blocks;
    private final int maxX, maxZ;            // 所有 block 中最大的 x / z
    private final int cellsX, cellsZ;        // 房间占的格数量（= max / 32 + 1）
    private final boolean[][] occupied;      // 每格是否有方块

    public DungeonRoom(String id, String name, RoomShape shape, List<Secret> secrets, int[] blocks) {
        this.id = id;
        this.name = name;
        this.shape = shape;
        this.secrets = List.copyOf(secrets);
        this.blocks = blocks;
        // Starting at 0 means an empty block array still gives one cell per axis, with nothing
        // occupied.
        int mx = 0, mz = 0;
        for (int packed : blocks) {
            mx = Math.max(mx, (packed >> 24) & 0xFF);
            mz = Math.max(mz, (packed >> 8) & 0xFF);
        }
        this.maxX = mx;
        this.maxZ = mz;
        // Coordinates are single bytes (0..255), so a room spans at most 8 cells per axis; maxX 95
        // gives 95 / 32 + 1 = 3.
        this.cellsX = mx / DungeonMapUtils.ROOM_PITCH + 1;
        this.cellsZ = mz / DungeonMapUtils.ROOM_PITCH + 1;
        this.occupied = new boolean[cellsX][cellsZ];
        for (int packed : blocks) {
            // Shifting right by 5 divides by 32, matching ROOM_PITCH, so x 70 marks column 2.
            occupied[((packed >> 24) & 0xFF) >> 5][((packed >> 8) & 0xFF) >> 5] = true;
        }
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public RoomShape shape() {
        return shape;
    }

    public List<Secret> secrets() {
        return secrets;
    }

    public int[] blocks() {
        return blocks;
    }

    public int maxX() {
        return maxX;
    }

    public int maxZ() {
        return maxZ;
    }

    public int cellsX() {
        return cellsX;
    }

    public int cellsZ() {
        return cellsZ;
    }

    public boolean isOccupied(int cellX, int cellZ) {
        // Cells outside the room read as unoccupied instead of throwing.
        return cellX >= 0 && cellZ >= 0 && cellX < cellsX && cellZ < cellsZ && occupied[cellX][cellZ];
    }
}
