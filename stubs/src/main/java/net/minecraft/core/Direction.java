// Stand-in for Minecraft's Direction (host program, not rebuilt): the four horizontal sides and the axes.
package net.minecraft.core;

public enum Direction {
    NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

    public final int stepX;
    public final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public enum Axis {
        X, Y, Z
    }
}
