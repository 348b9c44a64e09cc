package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * Reads the 3 by 3 board of item frames on the wall and marks the best move for the side to move.
 */
public final class TicTacToeSolver extends DungeonPuzzleSolver {
    // 棋盘在墙上: 第 row 行第 col 列在房间坐标 (BOARD_X, TOP_Y - row, BOARD_Z - col)
    private static final int BOARD_X = 8;
    private static final int TOP_Y = 72;
    private static final int BOARD_Z = 17;
    private static final int ROOM_PITCH = 32;
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    private final char[] board = new char[9];
    private BlockPos bestMove;

    public TicTacToeSolver() {
        super("tic-tac-toe", "tictactoe");
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        if (minecraft.level == null) return;
        Arrays.fill(board, ' ');
        AABB box = new AABB(match.minX(), 0, match.minZ(),
                match.minX() + match.cellsX() * ROOM_PITCH, 255, match.minZ() + match.cellsZ() * ROOM_PITCH);
        for (ItemFrame frame : minecraft.level.getEntitiesOfClass(ItemFrame.class, box)) {
            MapId id = frame.getItem().get(DataComponents.MAP_ID);
            MapItemSavedData map = id == null ? null : MapItem.getSavedData(id, minecraft.level);
            if (map == null) continue;
            BlockPos relative = match.actualToRelative(frame.blockPosition());
            int row = TOP_Y - relative.getY();
            int col = BOARD_Z - relative.getZ();
            if (relative.getX() != BOARD_X || row < 0 || row > 2 || col < 0 || col > 2) continue;
            board[row * 3 + col] = mark(map);
        }

        bestMove = null;
        // A finished game has no move left to show.
        if (winner(board) != ' ') return;
        int xs = 0;
        int os = 0;
        for (char c : board) {
            if (c == 'X') xs++;
            if (c == 'O') os++;
        }
        // X moves first, so with more X on the board it is O's turn.
        char turn = xs > os ? 'O' : 'X';
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < 9; i++) {
            if (board[i] != ' ') continue;
            board[i] = turn;
            int score = -negamax(board, other(turn), 1);
            board[i] = ' ';
            // Ties keep the first cell in reading order.
            if (score > bestScore) {
                bestScore = score;
                bestMove = match.relativeToActual(new BlockPos(BOARD_X, TOP_Y - i / 3, BOARD_Z - i % 3));
            }
        }
    }

    // An X crosses the middle of the map, an O leaves it in the background colour of the corner.
    private static char mark(MapItemSavedData map) {
        byte background = map.colors[0];
        byte center = map.colors[64 + 64 * 128];
        if (center != background) return 'X';
        for (byte color : map.colors) if (color != background) return 'O';
        return ' ';
    }

    // Score for the side to move: a win sooner scores higher, a loss later scores higher, a draw 0.
    private static int negamax(char[] board, char turn, int depth) {
        char winner = winner(board);
        if (winner != ' ') return winner == turn ? 10 - depth : depth - 10;
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < 9; i++) {
            if (board[i] != ' ') continue;
            board[i] = turn;
            best = Math.max(best, -negamax(board, other(turn), depth + 1));
            board[i] = ' ';
        }
        return best == Integer.MIN_VALUE ? 0 : best;
    }

    private static char winner(char[] board) {
        for (int[] line : LINES) {
            if (board[line[0]] != ' ' && board[line[0]] == board[line[1]] && board[line[1]] == board[line[2]]) return board[line[0]];
        }
        return ' ';
    }

    private static char other(char turn) {
        return turn == 'X' ? 'O' : 'X';
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (bestMove == null) return;
        RenderUtils.WorldRender fill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_FILL);
        RenderUtils.renderESP(fill, bestMove, 0, 1, 0, 0.5f, true, false);
        fill.finishDraw();
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        RenderUtils.renderESP(line, bestMove, 0, 1, 0, 1, false, false);
        line.finishDraw();
    }

    @Override
    public void reset() {
        bestMove = null;
    }
}
