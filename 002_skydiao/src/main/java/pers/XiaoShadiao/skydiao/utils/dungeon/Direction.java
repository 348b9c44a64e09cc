package pers.XiaoShadiao.skydiao.utils.dungeon;

/**
 * 房间的朝向，决定模板坐标系与世界坐标系之间的旋转。
 */
public enum Direction {
    NW(false),
    NE(true),
    SW(true),
    SE(false);

    /** 物理 x/z 轴相对 {@link #NW} 是否 swap。 */
    public final boolean swapped;

    /**
     * This is true exactly for NE and SW, where toRelative takes the relative x from the world z.
     */
    Direction(boolean swapped) {
        this.swapped = swapped;
    }

    /**
     * 把世界坐标转到以 corner 为原点、按本朝向旋转后的模板系。
     */
    public int[] toRelative(int x, int z, int cornerX, int cornerZ) {
        return switch (this) {
            case NW -> new int[]{x - cornerX, z - cornerZ};
            // toActual undoes this mapping. For example, NE with corner (100, 0) maps world (90,
            // 5) to relative (5, 10), and toActual gives back (100 - 10, 0 + 5) = (90, 5).
            case NE -> new int[]{z - cornerZ, cornerX - x};
            case SW -> new int[]{cornerZ - z, x - cornerX};
            case SE -> new int[]{cornerX - x, cornerZ - z};
        };
    }

    /** 模板系坐标转回世界坐标 */
    public int[] toActual(int relX, int relZ, int cornerX, int cornerZ) {
        return switch (this) {
            case NW -> new int[]{cornerX + relX, cornerZ + relZ};
            case NE -> new int[]{cornerX - relZ, cornerZ + relX};
            case SW -> new int[]{cornerX + relZ, cornerZ - relX};
            case SE -> new int[]{cornerX - relX, cornerZ - relZ};
        };
    }

    /**
     * 该朝向下模板原点在世界 x 上的坐标：NW / SW 取房间最小 x，NE / SE 取房间最大 x 一侧。
     */
    public int cornerX(int minX, int cellsX) {
        return switch (this) {
            case NW, SW -> minX;
            // This is the far edge of the last cell. With cellsX = 2 the result is minX + 32 + 30
            // = minX + 62.
            case NE, SE -> minX + (cellsX - 1) * DungeonMapUtils.ROOM_PITCH + 30;
        };
    }

    /** 同 {@link #cornerX}，对应 z 轴：NW / NE 取最小 z，SW / SE 取最大 z 一侧。 */
    public int cornerZ(int minZ, int cellsZ) {
        return switch (this) {
            case NW, NE -> minZ;
            case SW, SE -> minZ + (cellsZ - 1) * DungeonMapUtils.ROOM_PITCH + 30;
        };
    }
}
