/*
 * Reads three square boards in the matched room every tick, treating ice and packed ice as floor.
 * Whenever that layout changes, it searches each board for a walk that covers every floor cell
 * once, entering at the middle of the high-z row and leaving at the middle of the z = 0 row. The
 * search is a bounded depth-first backtrack, and each walk found is stored as world points just
 * above the ice. render joins the stored points with lines; reset forgets the layout so the next
 * tick searches again.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * Finds, for each of the three ice boards, a walk that steps on every ice block once from the
 * entrance side to the exit side, and draws it.
 */
public final class IceFillSolver extends DungeonPuzzleSolver {
    // 三块冰面: {边长, 最小x, 冰面y, 最小z}; 从 z 最大的一排中间进, 从 z 最小的一排中间出
    private static final int[][] BOARDS = {{3, 14, 70, 22}, {5, 13, 71, 14}, {7, 12, 72, 5}};
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Caps search calls per board so a layout without a walk cannot stall the tick; reaching the
     * cap counts as no walk.
     */
    private static final int MAX_EXPANSIONS = 200000;

    private final List<List<Vec3>> paths = new ArrayList<>();
    /**
     * One character per cell across all boards, 'I' for floor and '.' otherwise; solving reruns
     * only when this string changes.
     */
    private String lastBoards;
    private int expansions;

    public IceFillSolver() {
        super("ice-fill", "icefill");
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        if (minecraft.level == null) return;
        boolean[][][] floors = new boolean[BOARDS.length][][];
        StringBuilder key = new StringBuilder();
        for (int b = 0; b < BOARDS.length; b++) {
            floors[b] = readBoard(minecraft.level, match, BOARDS[b]);
            for (boolean[] row : floors[b]) for (boolean cell : row) key.append(cell ? 'I' : '.');
        }
        // Ice turns into packed ice under the player; both count as floor, so walking keeps the key.
        if (key.toString().equals(lastBoards)) return;
        lastBoards = key.toString();
        paths.clear();
        for (int b = 0; b < BOARDS.length; b++) {
            int[] board = BOARDS[b];
            int size = board[0];
            boolean[][] free = floors[b];
            int total = 0;
            for (boolean[] row : free) for (boolean cell : row) if (cell) total++;
            int mid = size / 2;
            // Entrance (mid, size - 1) and exit (mid, 0) must both be floor; on the 5 by 5 board
            // mid is 2, giving (2, 4) and (2, 0).
            if (!free[mid][size - 1] || !free[mid][0]) continue;
            List<int[]> walk = new ArrayList<>();
            walk.add(new int[]{mid, size - 1});
            // The entrance is marked used in floors itself; floors is rebuilt every tick, so cells
            // left marked after the search do not carry over.
            free[mid][size - 1] = false;
            expansions = 0;
            // A board without a full walk draws nothing.
            if (!search(free, walk, total, mid)) continue;
            List<Vec3> points = new ArrayList<>(walk.size());
            for (int[] cell : walk) {
                BlockPos pos = match.relativeToActual(new BlockPos(board[1] + cell[0], board[2], board[3] + cell[1]));
                // Cells are offsets from the board's corner in room coordinates; centre plus 0.6
                // puts the point 0.1 above the block's top face.
                points.add(Vec3.atCenterOf(pos).add(0, 0.6, 0));
            }
            paths.add(points);
        }
    }

    private static boolean[][] readBoard(ClientLevel level, RoomMatcher.Match match, int[] board) {
        int size = board[0];
        boolean[][] free = new boolean[size][size];
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                BlockState state = level.getBlockState(match.relativeToActual(new BlockPos(board[1] + x, board[2], board[3] + z)));
                free[x][z] = state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE);
            }
        }
        return free;
    }

    // Depth first, trying the neighbour with the fewest onward moves first; the walk must end on the exit cell.
    private boolean search(boolean[][] free, List<int[]> walk, int total, int mid) {
        int[] at = walk.getLast();
        // total includes the entrance, so reaching it means every floor cell is on the walk; it
        // succeeds only if the last cell is the exit.
        if (walk.size() == total) return at[0] == mid && at[1] == 0;
        if (++expansions > MAX_EXPANSIONS) return false;
        List<int[]> next = new ArrayList<>(4);
        for (int[] step : STEPS) {
            int x = at[0] + step[0];
            int z = at[1] + step[1];
            if (x >= 0 && z >= 0 && x < free.length && z < free.length && free[x][z]) next.add(new int[]{x, z});
        }
        // Trying cells with the fewest free neighbours first uses up corners and edges before they
        // become cut off.
        next.sort(Comparator.comparingInt(cell -> onward(free, cell)));
        for (int[] cell : next) {
            // Stepping on the exit before the last cell leaves no way back.
            if (cell[0] == mid && cell[1] == 0 && walk.size() + 1 < total) continue;
            free[cell[0]][cell[1]] = false;
            walk.add(cell);
            if (search(free, walk, total, mid)) return true;
            // Undoing both the walk and the free flag leaves the board as it was when this call
            // returns false.
            walk.removeLast();
            free[cell[0]][cell[1]] = true;
        }
        return false;
    }

    private static int onward(boolean[][] free, int[] cell) {
        int count = 0;
        for (int[] step : STEPS) {
            int x = cell[0] + step[0];
            int z = cell[1] + step[1];
            if (x >= 0 && z >= 0 && x < free.length && z < free.length && free[x][z]) count++;
        }
        return count;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (paths.isEmpty()) return;
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        for (List<Vec3> path : paths) {
            // Consecutive points are joined, so a walk of n cells draws n - 1 segments.
            for (int i = 0; i < path.size() - 1; i++) {
                RenderUtils.renderWorldLine(line, path.get(i), path.get(i + 1), 0, 1, 1, 1);
            }
        }
        line.finishDraw();
    }

    @Override
    public void reset() {
        paths.clear();
        lastBoards = null;
    }
}
