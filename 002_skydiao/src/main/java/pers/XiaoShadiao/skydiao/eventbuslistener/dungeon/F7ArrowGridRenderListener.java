/*
 * Draws a 3×3 target grid for floor 7, through walls, but only while the player is on the ground
 * inside a small fixed box. A target is green while its block is emerald, red if a block update
 * reported it as not emerald, and white otherwise. The packet callback fills targetDone, and the
 * render callback reads it and clears it whenever the player is out of position.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.IDungeonListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class F7ArrowGridRenderListener extends AbstractListener implements IDungeonListener {

    /**
     * Nine positions in the plane z=50, with x at 64, 66 and 68 and y at 126, 128 and 130.
     */
    private final Set<BlockPos> targets = Set.of(
            new BlockPos(68, 130, 50),
            new BlockPos(66, 130, 50),
            new BlockPos(64, 130, 50),
            new BlockPos(68, 128, 50),
            new BlockPos(66, 128, 50),
            new BlockPos(64, 128, 50),
            new BlockPos(68, 126, 50),
            new BlockPos(66, 126, 50),
            new BlockPos(64, 126, 50)
    );
    /**
     * add() does not check for duplicates, so a position can appear more than once. Only
     * contains() is used on it, so duplicates do not change the colour.
     */
    private final List<BlockPos> targetDone = new CopyOnWriteArrayList<>();
    /**
     * A box 1.4 blocks wide in x and z and 3 blocks tall that the player's position must be
     * inside.
     */
    private final AABB deviceActiveArea = new AABB(62.8, 127.0, 34.8, 64.2, 130, 36.2);

    @Override
    public String getListenerName() {
        return "F7九宫格射箭";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);

        CustomFabricEvents.CLIENT_PACKET_EVENT.register(this::onPacket);
    }

    private void onLastRender(LevelRenderContext context) {
        // Clearing whenever these checks fail means red marks show only updates received since the
        // player last got into position.
        if (mc.level == null || mc.player == null || !isInCorrectDungeon()
                || !deviceActiveArea.contains(mc.player.position()) || !mc.player.onGround()) {
            targetDone.clear();
            return;
        }
        // Render
        RenderUtils.WorldRender wrFill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_FILL);
        RenderUtils.WorldRender wrLine = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        for (BlockPos target : targets) {
            int r, g, b;
            // Emerald is tested first, so a target whose block is emerald now shows green even if
            // it was marked done earlier.
            if (mc.level.getBlockState(target).is(Blocks.EMERALD_BLOCK)) {
                r = 0;
                g = 1;
                b = 0;
            } else if (targetDone.contains(target)) {
                r = 1;
                g = 0;
                b = 0;
            } else {
                r = 1;
                g = 1;
                b = 1;
            }
            RenderUtils.renderESP(wrFill, target, r, g, b, 1f, true);
            RenderUtils.renderESP(wrLine, target, r, g, b, 1f, false);
        }
        wrFill.finishDraw();
        wrLine.finishDraw();
    }

    private boolean onPacket(Packet<?> packet, PacketListener packetListener, PacketProcessor packetProcessor) {
        // Only the nine targets are recorded, and only when the new state is not emerald.
        BiConsumer<BlockPos, BlockState> consumer = (pos, state) -> {
            if (targets.contains(pos)) {
                if (!state.is(Blocks.EMERALD_BLOCK)) {
                    // immutable() keeps the stored position fixed in case the packet passes a
                    // reused mutable position.
                    targetDone.add(pos.immutable());
                }
            }
        };
        if (packet instanceof ClientboundBlockUpdatePacket blockUpdatePacket) {
            consumer.accept(blockUpdatePacket.getPos(), blockUpdatePacket.getBlockState());
        } else if (packet instanceof ClientboundSectionBlocksUpdatePacket blockUpdatePacket) {
            // runUpdates calls the consumer once for each block changed in the section.
            blockUpdatePacket.runUpdates(consumer);
        }
        // The callback always returns false.
        return false;
    }

    @Override
    public int getFloor() {
        // Floor 7 is the floor this grid belongs to.
        return 7;
    }
}
