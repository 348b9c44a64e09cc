// Stand-in for Minecraft's BlockHitResult (host program, not rebuilt): a ray that hit a block, or missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
