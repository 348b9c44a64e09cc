/*
 * Solves the creeper beam puzzle once per reset. On the first tick that finds a creeper in the
 * matched room, it collects the sea lanterns between the two heights and pairs them greedily, by
 * whether the segment between their centres clips the creeper's box. Each tick then drops pairs
 * where either block is no longer a sea lantern. render outlines both lanterns of every remaining
 * pair and joins them with a line, and reset clears the pairs so the next tick solves again.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * Pairs the sea lanterns whose beam passes through the creeper and draws each pair in its own
 * colour; a pair whose lanterns have turned into prismarine is done and no longer drawn.
 */
public final class CreeperBeamsSolver extends DungeonPuzzleSolver {
    /**
     * Width in blocks of one room cell; the room spans cellsX by cellsZ cells from its minimum
     * corner.
     */
    private static final int ROOM_PITCH = 32;
    // 灯笼所在的高度范围
    private static final int MIN_Y = 65;
    private static final int MAX_Y = 85;
    private static final float[][] COLORS = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}, {1, 1, 0}, {1, 0, 1}, {0, 1, 1}};

    private final List<BlockPos[]> pairs = new ArrayList<>();
    /**
     * Set after the first solve so the lantern scan runs once; stays false while no creeper is
     * loaded.
     */
    private boolean solved;

    public CreeperBeamsSolver() {
        super("creeper-beams", "creeper");
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        if (minecraft.level == null) return;
        if (!solved) solve(minecraft.level, match);
        // Finished lanterns stop being sea lanterns, so their pair is dropped.
        pairs.removeIf(pair -> !minecraft.level.getBlockState(pair[0]).is(Blocks.SEA_LANTERN)
                || !minecraft.level.getBlockState(pair[1]).is(Blocks.SEA_LANTERN));
    }

    private void solve(ClientLevel level, RoomMatcher.Match match) {
        // For a one-cell room at minX 0 this gives maxX 32, and the lantern scan covers x 0 to 31.
        int maxX = match.minX() + match.cellsX() * ROOM_PITCH;
        int maxZ = match.minZ() + match.cellsZ() * ROOM_PITCH;
        List<Creeper> creepers = level.getEntitiesOfClass(Creeper.class, new AABB(match.minX(), 0, match.minZ(), maxX, 255, maxZ));
        // The pairs are worked out once, as soon as the creeper is there.
        if (creepers.isEmpty()) return;
        AABB target = creepers.getFirst().getBoundingBox();
        List<BlockPos> lanterns = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(match.minX(), MIN_Y, match.minZ()), new BlockPos(maxX - 1, MAX_Y, maxZ - 1))) {
            if (level.getBlockState(pos).is(Blocks.SEA_LANTERN)) lanterns.add(pos.immutable());
        }
        boolean[] used = new boolean[lanterns.size()];
        // Each lantern joins the first free lantern whose beam between block centres crosses the creeper.
        for (int i = 0; i < lanterns.size(); i++) {
            // The !used[i] test ends the inner loop once lantern i has a partner, so each lantern
            // is in at most one pair.
            for (int j = i + 1; j < lanterns.size() && !used[i]; j++) {
                if (used[j] || target.clip(Vec3.atCenterOf(lanterns.get(i)), Vec3.atCenterOf(lanterns.get(j))).isEmpty()) continue;
                used[i] = used[j] = true;
                pairs.add(new BlockPos[]{lanterns.get(i), lanterns.get(j)});
            }
        }
        solved = true;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (pairs.isEmpty()) return;
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        for (int i = 0; i < pairs.size(); i++) {
            // Colours cycle through six entries, so a seventh pair reuses red; because finished
            // pairs leave the list, remaining pairs can shift to another colour.
            float[] c = COLORS[i % COLORS.length];
            BlockPos[] pair = pairs.get(i);
            RenderUtils.renderESP(line, pair[0], c[0], c[1], c[2], 1, false, true);
            RenderUtils.renderESP(line, pair[1], c[0], c[1], c[2], 1, false, true);
            RenderUtils.renderWorldLine(line, Vec3.atCenterOf(pair[0]), Vec3.atCenterOf(pair[1]), c[0], c[1], c[2], 1);
        }
        line.finishDraw();
    }

    @Override
    public void reset() {
        pairs.clear();
        solved = false;
    }
}
