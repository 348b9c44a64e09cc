// Stand-in for Minecraft's BlockEntity (host program, not rebuilt): extra state of a block at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    private final BlockPos pos;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }
}
