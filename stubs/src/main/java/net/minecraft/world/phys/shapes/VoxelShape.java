// Stand-in for Minecraft's VoxelShape (host program, not rebuilt): one box inside a block, or none.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        return box;
    }
}
