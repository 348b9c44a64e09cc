/*
 * Turns the player's view toward a block. getYawPitchByBlockPos computes the target angles from
 * the eye to the block centre. YawPitch.updateToAimHelper moves the current rotation a speed-sized
 * share of the remaining angle and applies it on the client thread.
 */
package pers.XiaoShadiao.skydiao.utils.playerinput;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * 把玩家视角转向目标: 每次更新转过剩余角度的speed倍(1.0为一次转到).
 */
public class AimHelper {
    private static final Minecraft mc = Minecraft.getInstance();
    private final double speed;

    public AimHelper(double speed) {
        this.speed = speed;
    }

    /** 从玩家眼睛看向方块中心的角度. */
    public static YawPitch getYawPitchByBlockPos(BlockPos pos) {
        Vec3 eye = mc.player.getEyePosition(1.0F);
        double dx = pos.getX() + 0.5 - eye.x, dy = pos.getY() + 0.5 - eye.y, dz = pos.getZ() + 0.5 - eye.z;
        // Converts atan2 to the game's yaw, where 0 faces +Z; a block due south with dx 0 and dz >
        // 0 gives 90 - 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        // Negated because the game's pitch is negative when looking up.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        return new YawPitch(yaw, pitch);
    }

    public record YawPitch(float yaw, float pitch) {
        public void updateToAimHelper(AimHelper aimHelper) {
            float currentYaw = mc.player.getYRot(), currentPitch = mc.player.getXRot();
            // Wraps the difference into [-180, 180) to take the short way round. Target 170 and
            // current -170 give 340, then (340 + 540) % 360 - 180 = -20; with speed 0.5 the step
            // is -10.
            float yawStep = (float) ((((yaw - currentYaw) % 360 + 540) % 360 - 180) * aimHelper.speed);
            float pitchStep = (float) ((pitch - currentPitch) * aimHelper.speed);
            // The current angles are read now and the sum is applied later, when the client thread
            // runs the task.
            mc.execute(() -> mc.player.setRot(currentYaw + yawStep, currentPitch + pitchStep));
        }
    }
}
