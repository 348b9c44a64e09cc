/*
 * Tracks idle time: each client tick compares the player's position with the last one seen and
 * stores the current time on any change, and isAFK compares that time against a five-minute limit.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.world.phys.Vec3;

/**
 * 记录玩家最后一次移动的时间, 五分钟没有移动就算挂机.
 */
public class BasicListener extends AbstractListener {
    private static final long AFK_MILLIS = 5 * 60 * 1000;
    private Vec3 lastPosition = Vec3.ZERO;
    /**
     * Starts at construction time, so isAFK stays false for the first five minutes even before a
     * player exists.
     */
    private volatile long lastMoveTime = System.currentTimeMillis();

    @Override
    public String getListenerName() {
        return "BasicListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null) return;
            Vec3 position = client.player.position();
            // Coordinates are compared exactly, so any drift counts as movement, while turning in
            // place does not, since only position is checked.
            if (position.x != lastPosition.x || position.y != lastPosition.y || position.z != lastPosition.z) {
                lastPosition = position;
                lastMoveTime = System.currentTimeMillis();
            }
        });
    }

    public boolean isAFK() {
        // For example, a last move 300,001 ms ago gives true, while exactly 300,000 ms gives
        // false.
        return System.currentTimeMillis() - lastMoveTime > AFK_MILLIS;
    }
}
