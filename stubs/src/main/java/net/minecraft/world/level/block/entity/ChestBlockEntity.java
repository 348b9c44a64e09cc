// Stand-in for Minecraft's ChestBlockEntity (host program, not rebuilt): a chest and how far its lid is open (0 to 1).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class ChestBlockEntity extends BlockEntity {
    public float openness;

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    public float getOpenNess(float partialTicks) {
        return openness;
    }
}
