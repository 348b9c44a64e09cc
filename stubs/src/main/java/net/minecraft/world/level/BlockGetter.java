// Stand-in for Minecraft's BlockGetter (host program, not rebuilt): something that holds block states.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
