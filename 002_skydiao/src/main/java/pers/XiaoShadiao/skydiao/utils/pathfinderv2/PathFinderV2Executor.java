/*
 * Plans a walking route with A* over the client world and keeps the result and two flags in
 * volatile fields. startExecution plans from the player's block to the target and marks the run as
 * active even when no path is found. pauseExecution only raises a flag, and stopExecution resets
 * all three fields. In findPath each standable cell is a node and each horizontal step with at
 * most one block of climb or drop costs 1; Manhattan distance is the estimate.
 */
package pers.XiaoShadiao.skydiao.utils.pathfinderv2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;

/**
 * 寻路执行器: startExecution按世界里的方块用A*找出玩家脚下到目标的路径(每步横走一格, 最多上下一格).
 * 暂停后保留路径, 仍算作在执行; stopExecution结束执行.
 */
public class PathFinderV2Executor {
    /** 最多展开的格子数, 超过时视为找不到路. */
    private static final int MAX_NODES = 20000;
    /**
     * Four horizontal neighbours; with the three height offsets in findPath, each cell yields up
     * to 12 candidates.
     */
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private volatile List<BlockPos> path = List.of();
    private volatile boolean running;
    private volatile boolean paused;

    public boolean isRunning() {
        return running;
    }

    public void startExecution(BlockPos target) {
        Minecraft mc = Minecraft.getInstance();
        // With no player the path is simply empty; running is still set below.
        path = mc.player == null ? List.of() : findPath(mc.player.blockPosition(), target);
        if (path.isEmpty()) AbstractListener.logger.warn("找不到前往 {} 的路径", target);
        paused = false;
        running = true;
    }

    public void pauseExecution() {
        paused = true;
    }

    public void stopExecution() {
        running = false;
        paused = false;
        path = List.of();
    }

    /** 能站的格子: 脚和头的位置不挡人, 脚下挡人. */
    private static boolean standable(BlockPos pos) {
        return !BlockHelper.hasCollision(pos) && !BlockHelper.hasCollision(pos.above()) && BlockHelper.hasCollision(pos.below());
    }

    static List<BlockPos> findPath(BlockPos start, BlockPos target) {
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> cost = new HashMap<>();
        // Ordered by estimated total, cost so far plus Manhattan distance. A cell re-queued at a
        // lower cost keeps its stale entries, and polling one of those just expands the cell again
        // with its current cost.
        PriorityQueue<Map.Entry<BlockPos, Integer>> open = new PriorityQueue<>(Map.Entry.comparingByValue());
        cost.put(start, 0);
        open.add(Map.entry(start, start.distManhattan(target)));
        // The limit counts cells that have a recorded cost, not polls; once 20000 cells are known,
        // the search gives up and returns an empty list.
        while (!open.isEmpty() && cost.size() < MAX_NODES) {
            BlockPos current = open.poll().getKey();
            // Only an exact match ends the search, so a target that is not standable is never
            // queued and the result is empty, unless start already equals the target.
            if (current.equals(target)) {
                List<BlockPos> result = new ArrayList<>();
                // Walks back through cameFrom; start has no entry, so the list runs from start to
                // target inclusive.
                for (BlockPos pos = current; pos != null; pos = cameFrom.get(pos)) result.add(pos);
                Collections.reverse(result);
                return result;
            }
            for (int[] step : STEPS) {
                for (int dy = 1; dy >= -1; dy--) {
                    BlockPos next = current.offset(step[0], dy, step[1]);
                    if (!standable(next)) continue;
                    // Climbing, dropping and flat steps all cost the same; on flat ground from x=0
                    // to x=3 the path has four cells.
                    int nextCost = cost.get(current) + 1;
                    if (nextCost < cost.getOrDefault(next, Integer.MAX_VALUE)) {
                        cost.put(next, nextCost);
                        cameFrom.put(next, current);
                        open.add(Map.entry(next, nextCost + next.distManhattan(target)));
                    }
                }
            }
        }
        return List.of();
    }
}
