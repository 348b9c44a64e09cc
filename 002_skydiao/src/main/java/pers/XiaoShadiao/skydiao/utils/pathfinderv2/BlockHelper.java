/*
 * Tells whether a block position would stop the player, by checking whether its collision shape in
 * the client world is non-empty.
 */
package pers.XiaoShadiao.skydiao.utils.pathfinderv2;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * 方块判断.
 */
public class BlockHelper {
    /** 玩家会不会被这格方块挡住; 没有世界时为false. */
    public static boolean hasCollision(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && !mc.level.getBlockState(pos).getCollisionShape(mc.level, pos).isEmpty();
    }
}
