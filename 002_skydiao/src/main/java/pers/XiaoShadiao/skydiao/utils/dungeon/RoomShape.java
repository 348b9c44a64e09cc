/*
 * Names each kind of dungeon room with the folder name its data is grouped under and its size in
 * cells; shapes given 0 by 0 have no fixed rectangular size here.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

public enum RoomShape {
    ONE_BY_ONE("1x1", 1, 1),
    ONE_BY_TWO("1x2", 1, 2),
    ONE_BY_THREE("1x3", 1, 3),
    ONE_BY_FOUR("1x4", 1, 4),
    TWO_BY_TWO("2x2", 2, 2),
    L_SHAPE("l-shape", 0, 0),
    MINIBOSS("miniboss", 0, 0),
    PUZZLE("puzzle", 0, 0),
    TRAP("trap", 0, 0),
    ENTRANCE("entrance", 0, 0);

    private final String folder;
    private final int cellsX;
    private final int cellsZ;

    RoomShape(String folder, int cellsX, int cellsZ) {
        this.folder = folder;
        this.cellsX = cellsX;
        this.cellsZ = cellsZ;
    }

    public String folder() {
        return folder;
    }

    public int cellsX() {
        return cellsX;
    }

    public int cellsZ() {
        return cellsZ;
    }

    /**
     * Linear, case-sensitive scan of the folder names that returns null when none matches, so
     * callers must check for it.
     */
    public static RoomShape byFolder(String folder) {
        for (RoomShape shape : values()) if (shape.folder.equals(folder)) return shape;
        return null;
    }
}
