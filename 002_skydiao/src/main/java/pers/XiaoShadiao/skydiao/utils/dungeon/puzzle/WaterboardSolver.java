package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * Tries every set of gate levers, lets the water run down the board for each, and shows the
 * levers to pull so that the water reaches every closed door, then the water lever.
 */
public final class WaterboardSolver extends DungeonPuzzleSolver {
    // 水板在房间坐标 z = BOARD_Z 的竖直平面上, x 从 MIN_X 到 MAX_X, y 从 BOTTOM_Y 到 TOP_Y; 水从顶上 SOURCE_X 流下
    private static final int BOARD_Z = 26;
    private static final int MIN_X = 6;
    private static final int MAX_X = 24;
    private static final int BOTTOM_Y = 60;
    private static final int TOP_Y = 78;
    private static final int SOURCE_X = 15;
    // 水平方向最多流出的格数
    private static final int SPREAD = 7;
    // 底排的出口; 出口下方有门方块时, 水必须流到这里
    private static final int[] EXITS = {7, 11, 15, 19, 23};
    private static final Block[] GATES = {Blocks.GOLD_BLOCK, Blocks.TERRACOTTA, Blocks.EMERALD_BLOCK, Blocks.QUARTZ_BLOCK, Blocks.DIAMOND_BLOCK};
    private static final String[] GATE_NAMES = {"金块", "陶瓦", "绿宝石块", "石英块", "钻石块"};
    // 每种门的拉杆和放水拉杆
    private static final BlockPos[] LEVERS = {new BlockPos(10, 61, 20), new BlockPos(12, 61, 20), new BlockPos(14, 61, 20),
            new BlockPos(16, 61, 20), new BlockPos(18, 61, 20)};
    private static final BlockPos WATER_LEVER = new BlockPos(15, 61, 18);

    // 解法只在每局第一次算出时在聊天栏提示一次
    private static boolean announced;

    private int solution = -1;
    private int flipped;
    private boolean released;

    public WaterboardSolver() {
        super("water-board-room", "waterboard");
    }

    public static void resetAnnouncement() {
        announced = false;
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        // The board is read until a solution is found, then kept: pulled levers change the gates.
        if (minecraft.level == null || solution >= 0) return;
        int width = MAX_X - MIN_X + 1;
        int height = TOP_Y - BOTTOM_Y + 1;
        boolean[][] walls = new boolean[width][height];
        int[][] gates = new int[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                BlockState state = minecraft.level.getBlockState(match.relativeToActual(new BlockPos(MIN_X + x, BOTTOM_Y + y, BOARD_Z)));
                gates[x][y] = -1;
                for (int i = 0; i < GATES.length; i++) if (state.is(GATES[i])) gates[x][y] = i;
                walls[x][y] = gates[x][y] < 0 && !state.isAir();
            }
        }
        List<Integer> targets = new ArrayList<>();
        for (int exit : EXITS) {
            if (!minecraft.level.getBlockState(match.relativeToActual(new BlockPos(exit, BOTTOM_Y - 1, BOARD_Z))).isAir()) targets.add(exit - MIN_X);
        }
        if (targets.isEmpty()) return;

        // Fewer levers first, so the answer needs the fewest pulls.
        for (int count = 0; count <= GATES.length && solution < 0; count++) {
            for (int mask = 0; mask < 1 << GATES.length; mask++) {
                if (Integer.bitCount(mask) != count) continue;
                boolean[][] solid = new boolean[width][height];
                for (int x = 0; x < width; x++) {
                    // A pulled lever opens the gates of its block.
                    for (int y = 0; y < height; y++) solid[x][y] = walls[x][y] || gates[x][y] >= 0 && (mask >> gates[x][y] & 1) == 0;
                }
                boolean[][] wet = flow(solid);
                if (targets.stream().allMatch(x -> wet[x][0])) {
                    solution = mask;
                    break;
                }
            }
        }
        if (solution < 0 || announced) return;
        announced = true;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < GATES.length; i++) if ((solution >> i & 1) == 1) names.add(GATE_NAMES[i]);
        ToolList.printChatMessage(Component.literal(names.isEmpty() ? "§a[助手] 水板: 直接放水"
                : "§a[助手] 水板: 拉动 " + String.join(", ", names) + " 的拉杆, 然后放水"));
    }

    // Water falls while the block below is free; on a block it spreads sideways up to SPREAD cells.
    private static boolean[][] flow(boolean[][] solid) {
        int width = solid.length;
        int height = solid[0].length;
        boolean[][] wet = new boolean[width][height];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{SOURCE_X - MIN_X, height - 1, SPREAD});
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            int x = cell[0];
            int y = cell[1];
            if (x < 0 || x >= width || solid[x][y] || wet[x][y]) continue;
            wet[x][y] = true;
            // The bottom row is the exit row, where the water leaves the board.
            if (y == 0) continue;
            if (!solid[x][y - 1]) {
                queue.add(new int[]{x, y - 1, SPREAD});
            } else if (cell[2] > 0) {
                queue.add(new int[]{x - 1, y, cell[2] - 1});
                queue.add(new int[]{x + 1, y, cell[2] - 1});
            }
        }
        return wet;
    }

    @Override
    public void onUseBlock(BlockPos pos, RoomMatcher.Match match) {
        BlockPos relative = match.actualToRelative(pos);
        for (int i = 0; i < LEVERS.length; i++) if (LEVERS[i].equals(relative)) flipped ^= 1 << i;
        if (WATER_LEVER.equals(relative)) released = true;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (solution < 0 || released) return;
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        int remaining = solution ^ flipped;
        for (int i = 0; i < LEVERS.length; i++) {
            if ((remaining >> i & 1) == 1) RenderUtils.renderESP(line, match.relativeToActual(LEVERS[i]), 0, 1, 0, 1, false, true);
        }
        // Once every lever is right, the water lever is next.
        if (remaining == 0) RenderUtils.renderESP(line, match.relativeToActual(WATER_LEVER), 0, 0.5f, 1, 1, false, true);
        line.finishDraw();
    }

    @Override
    public void reset() {
        solution = -1;
        flipped = 0;
        released = false;
    }
}
