// Stand-in for Minecraft's BlockState (host program, not rebuilt): a block placed in a level.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * Level, pos and the state's properties are ignored, so every state gives its block's one box.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return new VoxelShape(block.shape());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return new VoxelShape(block.hasCollision() ? block.shape() : null);
    }
}
