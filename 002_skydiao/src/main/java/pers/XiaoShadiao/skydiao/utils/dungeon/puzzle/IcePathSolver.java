/*
 * Guides a silverfish across a sliding-ice puzzle room. Each tick reads a 17 by 17 grid of blocks
 * one layer up from the room's floor and finds the silverfish's cell. It then runs a breadth-first
 * search over slide moves to the exit, but only when the board or that cell has changed. The path
 * it finds is kept between ticks and drawn by render as red line segments. reset clears all of
 * this state.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public final class IcePathSolver extends DungeonPuzzleSolver {
    private static final int SIZE = 17;
    private static final BlockPos ORIGIN = new BlockPos(23, 67, 24);

    /**
     * Indexed [row][col]; true means a non-air block stops a slide there.
     */
    private final boolean[][] board = new boolean[SIZE][SIZE];
    private List<int[]> path = List.of();
    /**
     * -1 marks no known fish cell, so the next valid sighting always triggers a search.
     */
    private int fishRow = -1;
    private int fishCol = -1;

    public IcePathSolver() {
        super("ice-silverfish-room", "silverfish");
    }

    @Override
    public void tick(Minecraft mc, RoomMatcher.Match room) {
        if (mc.level == null) return;

        boolean boardChanged = updateBoard(mc, room);
        // Only silverfish inside a 16-block cube around relative (15, 66, 16) are considered.
        AABB searchBox = AABB.ofSize(Vec3.atCenterOf(room.relativeToActual(new BlockPos(15, 66, 16))), 16, 16, 16);
        List<Silverfish> fish = mc.level.getEntitiesOfClass(Silverfish.class, searchBox);
        if (fish.isEmpty()) return;

        // Board rows run along -Z and columns along -X from ORIGIN
        BlockPos relative = room.actualToRelative(fish.getFirst().blockPosition());
        // Example: a fish at relative x 15, z 16 gives row 8, col 8, the inverse of the mapping in
        // updateBoard and center.
        int row = 24 - relative.getZ();
        int col = 23 - relative.getX();
        // A fish outside the grid leaves the previous path in place.
        if (row < 0 || row >= SIZE || col < 0 || col >= SIZE) return;

        boolean fishChanged = row != fishRow || col != fishCol;
        // Skipping unchanged states avoids rerunning the search every tick.
        if (!boardChanged && !fishChanged) return;

        fishRow = row;
        fishCol = col;
        path = solve(row, col);
    }

    private boolean updateBoard(Minecraft mc, RoomMatcher.Match room) {
        boolean changed = false;
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                BlockPos actual = room.relativeToActual(new BlockPos(
                        ORIGIN.getX() - col,
                        ORIGIN.getY(),
                        ORIGIN.getZ() - row
                ));
                boolean isBlock = !mc.level.getBlockState(actual).isAir();
                if (board[row][col] != isBlock) {
                    board[row][col] = isBlock;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Breadth-first search, so the first path to reach the exit uses the fewest slides; it returns
     * an empty list when no exit cell is reachable.
     */
    private List<int[]> solve(int startRow, int startCol) {
        Set<Integer> visited = new HashSet<>();
        Deque<List<int[]>> queue = new ArrayDeque<>();
        List<int[]> start = new ArrayList<>();
        start.add(new int[]{startRow, startCol});
        queue.add(start);
        // Cells are keyed as row * 17 + col, e.g. (2, 3) gives 37. A slide that ends on a cell
        // already seen, including a move that does not leave the start cell, is dropped.
        visited.add(startRow * SIZE + startCol);

        while (!queue.isEmpty()) {
            List<int[]> current = queue.poll();
            int[] pos = current.getLast();
            // The exit lies in the first row, columns 7 to 9
            if (pos[0] == 0 && pos[1] >= 7 && pos[1] <= 9) return current;

            for (int[] next : slides(pos[0], pos[1])) {
                if (!visited.add(next[0] * SIZE + next[1])) continue;
                List<int[]> nextPath = new ArrayList<>(current);
                nextPath.add(next);
                queue.add(nextPath);
            }
        }
        return List.of();
    }

    // Resting cells reached by sliding in each of the four directions until a block or the edge
    private List<int[]> slides(int row, int col) {
        List<int[]> result = new ArrayList<>(4);
        int r;
        for (r = row; r < SIZE && !board[r][col]; r++) {
        }
        // The loop stops on the first block or at the edge, so r - 1 is the last free cell. From
        // row 5 with no blocks below, r reaches 17 and the fish rests at row 16.
        result.add(new int[]{r - 1, col});

        for (r = row; r >= 0 && !board[r][col]; r--) {
        }
        result.add(new int[]{r + 1, col});

        int c;
        for (c = col; c < SIZE && !board[row][c]; c++) {
        }
        result.add(new int[]{row, c - 1});

        for (c = col; c >= 0 && !board[row][c]; c--) {
        }
        result.add(new int[]{row, c + 1});
        return result;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match room) {
        // A single cell has no segment to draw.
        if (path.size() < 2) return;
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        for (int i = 0; i < path.size() - 1; i++) {
            Vec3 start = center(room, path.get(i));
            Vec3 end = center(room, path.get(i + 1));
            // RGBA 1, 0, 0, 1 draws opaque red lines.
            RenderUtils.renderWorldLine(line, start, end, 1.0f, 0.0f, 0.0f, 1.0f);
        }
        line.finishDraw();
    }

    private static Vec3 center(RoomMatcher.Match room, int[] point) {
        return Vec3.atCenterOf(room.relativeToActual(new BlockPos(
                ORIGIN.getX() - point[1],
                ORIGIN.getY(),
                ORIGIN.getZ() - point[0]
        )));
    }

    @Override
    public void reset() {
        // Clearing the board makes the next updateBoard report a change whenever any block is
        // present.
        for (boolean[] row : board) Arrays.fill(row, false);
        path = List.of();
        fishRow = -1;
        fishCol = -1;
    }
}
