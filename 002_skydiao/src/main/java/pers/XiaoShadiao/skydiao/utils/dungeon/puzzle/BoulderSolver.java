/*
 * Solves the boulder-pushing room by reading a 7 by 7 grid of cells from the room's blocks and
 * running a bounded A* search for a path from the entrance row to the far row. A cell holds a
 * boulder where birch or jungle planks are found, and walking into a boulder pushes it. Tick
 * solves again only when the board key changes, when the remembered button disappears, or every
 * RESOLVE_INTERVAL ticks. The path is turned into world points, and a stone button lying along it
 * is searched for. Render draws the path in orange and highlights the button in red.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public final class BoulderSolver extends DungeonPuzzleSolver {
    private static final int BASE_Y = 65;
    private static final int BOARD_SIZE = 7;
    private static final float[] ORANGE = color(DyeColor.ORANGE);
    private static final float[] RED = color(DyeColor.RED);
    private static final int[][] DIRECTIONS = {{-1, 0}, {0, -1}, {0, 1}, {1, 0}};
    /**
     * Caps the number of expanded nodes. When the cap is reached, the search gives up and returns
     * null.
     */
    private static final int MAX_ITERATIONS = 10000;
    private static final int RESOLVE_INTERVAL = 10;

    /**
     * A null value means there is nothing to draw. It is set only when both a path and a button
     * were found.
     */
    private Vec3[] linePoints;
    private BlockPos button;
    private String lastBoard;
    private int ticks;

    public BoulderSolver() {
        super("boxes-room", "boulder");
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        if (minecraft.level == null) return;
        ticks++;
        Board board = readBoard(minecraft.level, match);
        String key = board.key();
        boolean changed = !key.equals(lastBoard);
        // The button counts as gone if the block at its position is no longer a stone button, for
        // example after it was pressed.
        boolean buttonGone = button != null && !minecraft.level.getBlockState(button).is(Blocks.STONE_BUTTON);
        // With an unchanged board and button, the solver still runs when ticks reaches 10, 20, 30
        // and so on.
        if (!changed && !buttonGone && ticks % RESOLVE_INTERVAL != 0) return;
        // The key is stored before solving, so a board with no solution is not searched again
        // until it changes or the interval comes around.
        lastBoard = key;

        List<int[]> solution = aStarSolve(initialStates(board));
        if (solution == null) {
            linePoints = null;
            button = null;
            return;
        }
        Vec3[] points = new Vec3[solution.size()];
        for (int i = 0; i < solution.size(); i++) {
            int[] pos = solution.get(i);
            // Each solution step holds a board row and column. Its room-relative block is moved
            // one block down and then converted to world coordinates.
            BlockPos block = board.position(pos[0], pos[1]).relative(Direction.Axis.Y, -1);
            points[i] = Vec3.atCenterOf(match.relativeToActual(block));
        }
        linePoints = points;
        button = findButton(minecraft.level, points);
        // A path with no button on it is dropped, so render then draws nothing.
        if (button == null) linePoints = null;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (linePoints == null) return;
        RenderUtils.WorldRender lines = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        for (int i = 0; i < linePoints.length - 1; i++) {
            RenderUtils.renderWorldLine(lines, linePoints[i], linePoints[i + 1], ORANGE[0], ORANGE[1], ORANGE[2], 1);
        }
        // The outline must go in the line batch and be finished before the half-transparent fill
        // is drawn in a separate fill pipeline.
        if (button != null) {
            RenderUtils.renderESP(lines, button, RED[0], RED[1], RED[2], 1, false, true);
            lines.finishDraw();
            RenderUtils.WorldRender fill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_FILL);
            RenderUtils.renderESP(fill, button, RED[0], RED[1], RED[2], 0.5f, true, true);
            fill.finishDraw();
        } else {
            lines.finishDraw();
        }
    }

    @Override
    public void reset() {
        linePoints = null;
        button = null;
        lastBoard = null;
        ticks = 0;
    }

    /**
     * Scans room-relative z from 25 down to 9 and x from 25 down to 6 at height BASE_Y. Only
     * coordinates 1 more than a multiple of 3 below 25 are read, which gives z 24, 21 and so on
     * down to 9 (six rows) and x 24 down to 6 (seven columns). These fill board rows 0 to 5, and
     * row 6 is the entrance row.
     */
    private static Board readBoard(ClientLevel level, RoomMatcher.Match match) {
        Board board = new Board();
        int x = 0;
        // Cells sit every third block; birch or jungle planks mark a boulder
        for (int z = 25; z > 8; z--) {
            int y = 0;
            for (int blockX = 25; blockX > 5; blockX--) {
                // For example, x 24 gives an offset of 1 and is kept, while x 23 gives 2 and is
                // skipped.
                if (Math.abs(25 - blockX) % 3 != 1 || Math.abs(25 - z) % 3 != 1) continue;
                Block block = level.getBlockState(match.relativeToActual(new BlockPos(blockX, BASE_Y, z))).getBlock();
                boolean unsafe = block == Blocks.BIRCH_PLANKS || block == Blocks.JUNGLE_PLANKS;
                board.set(x, y, new BlockPos(blockX, BASE_Y, z), unsafe ? 'B' : '.');
                y++;
            }
            // Only a z that produced a full row of seven cells moves on to the next board row.
            // Other z values read nothing, and the row index stays the same.
            if (y == BOARD_SIZE) x++;
        }
        return board;
    }

    /**
     * Creates one start state in every entrance column, all in row 6 with no boulders moved yet.
     */
    private static List<GameState> initialStates(Board board) {
        char[][] grid = board.cells();
        List<GameState> states = new ArrayList<>(BOARD_SIZE);
        for (int start = 0; start < BOARD_SIZE; start++) states.add(new GameState(grid, BOARD_SIZE - 1, start, 0));
        return states;
    }

    /**
     * Walks each path segment in steps of one block, one block above the points, and returns the
     * first stone button it meets. Neighbouring cells are 3 blocks apart, so each such segment
     * checks 4 positions. A segment of zero length is skipped.
     */
    private static BlockPos findButton(ClientLevel level, Vec3[] points) {
        for (int i = 0; i < points.length - 1; i++) {
            Vec3 start = points[i];
            Vec3 end = points[i + 1];
            double x1 = start.x();
            double y1 = start.y() + 1;
            double z1 = start.z();
            double x2 = end.x();
            double y2 = end.y() + 1;
            double z2 = end.z();
            int steps = (int) Math.max(Math.abs(x2 - x1), Math.max(Math.abs(y2 - y1), Math.abs(z2 - z1)));
            if (steps <= 0) continue;
            double dx = (x2 - x1) / steps;
            double dy = (y2 - y1) / steps;
            double dz = (z2 - z1) / steps;
            for (int step = 0; step <= steps; step++) {
                BlockPos pos = BlockPos.containing(x1 + step * dx, y1 + step * dy, z1 + step * dz);
                if (level.getBlockState(pos).is(Blocks.STONE_BUTTON)) return pos;
            }
        }
        return null;
    }

    /**
     * Pops the node with the lowest cost and skips any state already expanded. It appends the
     * node's own cell to its path and returns that path once row 0 is reached. Otherwise it queues
     * a copy of the state for each legal move. A node's path leaves out its own cell until the
     * node is expanded.
     */
    private static List<int[]> aStarSolve(List<GameState> initialStates) {
        Set<GameState> visited = new HashSet<>();
        PriorityQueue<Node> queue = new PriorityQueue<>(Comparator.comparingInt(Node::cost));
        for (GameState state : initialStates) queue.add(new Node(state, List.of()));
        int iterations = 0;
        while (!queue.isEmpty() && iterations < MAX_ITERATIONS) {
            Node node = queue.poll();
            if (!visited.add(node.state())) continue;
            List<int[]> path = new ArrayList<>(node.path());
            path.add(new int[]{node.state().playerX, node.state().playerY});
            if (node.state().isSolved()) return path;
            for (int[] direction : DIRECTIONS) {
                // Each move works on a new state with its own copy of the grid, so a push cannot
                // change the parent state or its siblings.
                GameState next = new GameState(node.state().grid, node.state().playerX, node.state().playerY, node.state().movedBoxes());
                if (next.movePlayer(direction[0], direction[1])) queue.add(new Node(next, new ArrayList<>(path)));
            }
            // Only expanded nodes count toward the cap. Duplicate states that are skipped do not.
            iterations++;
        }
        return null;
    }

    /**
     * Splits the dye's packed 0xRRGGBB colour into three floats from 0 to 1. For example, a
     * channel value of 255 becomes 1.0.
     */
    private static float[] color(DyeColor c) {
        int rgb = c.getTextureDiffuseColor();
        return new float[]{((rgb >> 16) & 255) / 255.0f, ((rgb >> 8) & 255) / 255.0f, (rgb & 255) / 255.0f};
    }

    private record Node(GameState state, List<int[]> path) {
        private int cost() {
            // The cost is steps taken, plus 2 for each boulder pushed, plus the heuristic. For
            // example, a path of 3 cells with 1 push, at row 2 and column 5, gives 3 + 2 + (2 + 2)
            // = 9.
            return path.size() + state.movedBoxes() * 2 + state.heuristic();
        }
    }

    private static final class Board {
        /**
         * Cells are indexed by row and then column: 'B' is a boulder, '.' is a free cell, and 'P'
         * is the entrance row.
         */
        private final char[][] cells = new char[BOARD_SIZE][BOARD_SIZE];
        private final BlockPos[][] positions = new BlockPos[BOARD_SIZE][BOARD_SIZE];

        private Board() {
            // The player can walk on 'P' cells, but a boulder can only be pushed onto a '.' cell,
            // so boulders never enter the entrance row.
            for (char[] row : cells) Arrays.fill(row, '.');
            // The last row is the entrance row the player starts from
            for (int x = 0; x < BOARD_SIZE; x++) {
                cells[BOARD_SIZE - 1][x] = 'P';
                positions[BOARD_SIZE - 1][x] = new BlockPos(24 - 3 * x, BASE_Y, 6);
            }
        }

        private void set(int x, int y, BlockPos pos, char value) {
            cells[x][y] = value;
            positions[x][y] = pos;
        }

        private char[][] cells() {
            return cells;
        }

        private BlockPos position(int x, int y) {
            return positions[x][y];
        }

        /**
         * Joins all 49 cells row by row, so a change in any cell gives a different key.
         */
        private String key() {
            StringBuilder builder = new StringBuilder(BOARD_SIZE * BOARD_SIZE);
            for (char[] row : cells) builder.append(row);
            return builder.toString();
        }
    }

    /**
     * Equality covers the grid, the player's position and the push count. The same layout reached
     * with different push counts therefore counts as separate states.
     */
    private static final class GameState {
        private final char[][] grid;
        private int playerX;
        private int playerY;
        private int movedBoxes;

        private GameState(char[][] grid, int playerX, int playerY, int movedBoxes) {
            // Every state gets its own grid because movePlayer changes the grid in place when it
            // pushes a boulder.
            this.grid = copyGrid(grid);
            this.playerX = playerX;
            this.playerY = playerY;
            this.movedBoxes = movedBoxes;
        }

        private int movedBoxes() {
            return movedBoxes;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof GameState other
                    && Arrays.deepEquals(grid, other.grid)
                    && playerX == other.playerX
                    && playerY == other.playerY
                    && movedBoxes == other.movedBoxes;
        }

        @Override
        public int hashCode() {
            return Objects.hash(Arrays.deepHashCode(grid), playerX, playerY, movedBoxes);
        }

        /**
         * Steps one cell in the given direction. Returns false if that cell is off the board, or
         * if it holds a boulder whose next cell is off the board or not '.'. A push moves the
         * boulder one cell further, puts the player in its old cell and adds one to the push
         * count.
         */
        private boolean movePlayer(int dx, int dy) {
            int nextX = playerX + dx;
            int nextY = playerY + dy;
            if (!isValidPosition(nextX, nextY)) return false;
            if (grid[nextX][nextY] == 'B') {
                int pushedX = nextX + dx;
                int pushedY = nextY + dy;
                if (!isValidPosition(pushedX, pushedY) || grid[pushedX][pushedY] != '.') return false;
                grid[nextX][nextY] = '.';
                grid[pushedX][pushedY] = 'B';
                playerX = nextX;
                playerY = nextY;
                movedBoxes++;
                return true;
            }
            playerX = nextX;
            playerY = nextY;
            return true;
        }

        private boolean isValidPosition(int x, int y) {
            return x >= 0 && y >= 0 && x < grid.length && y < grid[0].length;
        }

        // Reaching the far row ends the puzzle
        private boolean isSolved() {
            return playerX == 0;
        }

        private int heuristic() {
            // The heuristic is the rows left to reach row 0 plus the distance from the middle
            // column 3. For example, row 3 and column 1 give 3 + 2 = 5.
            return Math.abs(playerX) + Math.abs(playerY - grid[0].length / 2);
        }

        private static char[][] copyGrid(char[][] original) {
            char[][] copy = new char[original.length][];
            // Each row is cloned, because cloning only the outer array would leave the rows shared
            // between states.
            for (int i = 0; i < original.length; i++) copy[i] = original[i].clone();
            return copy;
        }
    }
}
