// Stand-in for Minecraft's Block (host program, not rebuilt): a block type with its outline and collision box.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Block {
    public static final AABB FULL = new AABB(0, 0, 0, 1, 1, 1);
    private final AABB shape;
    private final boolean collision;
    private final BlockState defaultState = new BlockState(this);

    /** shape null: nothing to aim at (air). */
    public Block(AABB shape, boolean collision) {
        this.shape = shape;
        this.collision = collision;
    }

    public AABB shape() {
        return shape;
    }

    public boolean hasCollision() {
        return collision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
