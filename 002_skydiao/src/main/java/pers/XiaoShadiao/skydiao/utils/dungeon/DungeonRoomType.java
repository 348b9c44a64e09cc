/*
 * Names each room category that a map pixel color can denote. byColor maps a color byte back to
 * the first constant declared with that code, and hasTemplate marks the categories for which
 * DungeonRoomData can supply templates.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

/**
 * 地下城房间的逻辑类型。{@link #color} 是该类型在地下城地图上的色块编码。
 */
public enum DungeonRoomType {

    ENTRANCE(DungeonMapUtils.COLOR_ENTRANCE),
    ROOM(DungeonMapUtils.COLOR_ROOM),
    TRAP(DungeonMapUtils.COLOR_TRAP),
    PUZZLE(DungeonMapUtils.COLOR_PUZZLE),
    MINIBOSS(DungeonMapUtils.COLOR_MINIBOSS),
    FAIRY(DungeonMapUtils.COLOR_FAIRY),
    BLOOD(DungeonMapUtils.COLOR_BLOOD),
    UNKNOWN(DungeonMapUtils.COLOR_UNKNOWN);

    public final byte color;

    DungeonRoomType(byte color) {
        this.color = color;
    }

    /** 本类型有房间模板（ENTRANCE / ROOM / PUZZLE / TRAP / MINIBOSS）时返回 true。 */
    public boolean hasTemplate() {
        return switch (this) {
            case ENTRANCE, ROOM, PUZZLE, TRAP, MINIBOSS -> true;
            default -> false;
        };
    }

    /** 由地图色号反查类型；遇未知色号返回 {@code null}。 */
    public static DungeonRoomType byColor(byte color) {
        for (DungeonRoomType t : values()) {
            if (t.color == color) {
                return t;
            }
        }
        // Callers such as isRevealed treat null as a hidden cell.
        return null;
    }
}
