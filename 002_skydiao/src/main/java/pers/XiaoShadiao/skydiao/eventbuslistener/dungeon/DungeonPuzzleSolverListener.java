/*
 * Each client tick, this picks the first puzzle solver whose matches() accepts the room from the
 * current map-scan snapshot, then routes tick, render and right-click events to that solver along
 * with the room. The active solver and room form shared state: onTick sets them, the other
 * callbacks read them, and reset() clears them when the world or player is missing, the helper
 * option is off, or the client level changes. Chat messages go to the active solver and also to
 * any other solver that accepts messages outside its room.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.BlazeSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.BoulderSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.CreeperBeamsSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.DungeonPuzzleSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.IceFillSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.IcePathSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.ThreeWeirdosSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.TicTacToeSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.TriviaSolver;
import pers.XiaoShadiao.skydiao.utils.dungeon.puzzle.WaterboardSolver;

public class DungeonPuzzleSolverListener extends AbstractListener {
    /**
     * List order matters, because onTick stops at the first solver that matches, so an earlier
     * solver wins if two accept the same room.
     */
    private List<DungeonPuzzleSolver> solvers = createSolvers();

    private static List<DungeonPuzzleSolver> createSolvers() {
        return List.of(new TicTacToeSolver(), new ThreeWeirdosSolver(), new CreeperBeamsSolver(), new WaterboardSolver(),
                       new BoulderSolver(), new BlazeSolver(), new IceFillSolver(), new IcePathSolver(), new TriviaSolver());
    }

    /**
     * activeSolver and activeRoom are either both set or both cleared together by onTick and
     * reset.
     */
    private DungeonPuzzleSolver activeSolver;
    private RoomMatcher.Match activeRoom;

    @Override
    public String getListenerName() {
        return "DungeonPuzzleSolver";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onRender);
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
        ClientReceiveMessageEvents.ALLOW_GAME.register(this::onGameMessage);
        CustomFabricEvents.ON_INGAME_CLICK.register(this::onIngameClick);
        // A level change clears the active pair and also resets the static state held by
        // WaterboardSolver and TriviaSolver.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((mc, level) -> {
            reset();
            WaterboardSolver.resetAnnouncement();
            TriviaSolver.resetRunState();
        });
    }

    /**
     * Only right-clicks that target a block reach the active solver.
     */
    private boolean onIngameClick(CustomFabricEvents.ClickType clickType) {
        if (clickType != CustomFabricEvents.ClickType.RIGHT) { return false; }

        if (activeSolver == null || activeRoom == null) { return false; }

        if (mc.hitResult instanceof BlockHitResult blockHitResult) {
            activeSolver.onUseBlock(blockHitResult.getBlockPos(), activeRoom);
        }

        return false;
    }

    /**
     * The result is the AND of every solver consulted, so a single false hides the message. For
     * example, if the active solver returns true but an outside solver returns false, the result
     * is false. The active solver is skipped in the loop so it is not called twice, and outside
     * solvers receive a null room.
     */
    private boolean onGameMessage(Component message, boolean overlay) {
        boolean allowMessage = true;
        if (activeSolver != null && activeRoom != null) {
            allowMessage = activeSolver.onGameMessage(message, overlay, activeRoom);
        }

        for (DungeonPuzzleSolver solver : solvers) {
            if (solver != activeSolver && solver.receivesMessagesOutsideRoom()) {
                allowMessage &= solver.onGameMessage(message, overlay, null);
            }
        }

        return allowMessage;
    }

    private void onTick(Minecraft mc) {

        if (mc.level == null || mc.player == null) {
            reset();
            return;
        }
        if(!ConfigManager.dungeonPuzzleHelper.getValue()){
            reset();
            return;
        }

        DungeonMapScanListener.Snapshot snapshot = DungeonMapScanListener.getCurrent();
        RoomMatcher.Match room = snapshot == null ? null : snapshot.room();
        DungeonPuzzleSolver solver = null;
        if (room != null) {
            for (DungeonPuzzleSolver candidate : solvers) {
                if (candidate.matches(room)) {
                    solver = candidate;
                    break;
                }
            }
        }

        // Both comparisons are by reference, so a new Match object for the same room counts as a
        // change. In that case the old solver is reset before the new pair is stored, even when
        // the solver itself stays the same.
        if (solver != activeSolver || room != activeRoom) {
            if (activeSolver != null) { activeSolver.reset(); }

            activeSolver = solver;
            activeRoom = room;
        }

        // The freshly chosen solver is ticked on every tick, including the tick on which it became
        // active.
        if (solver != null) { solver.tick(mc, room); }

    }

    private void onRender(LevelRenderContext context) {
        if (activeSolver == null || activeRoom == null) { return; }
        // The config is checked here as well, so drawing stops as soon as the option is turned
        // off, before the next tick resets the pair.
        if (!ConfigManager.dungeonPuzzleHelper.getValue()) { return; }

        activeSolver.render(context, activeRoom);
    }

    public void reset() {
        if (activeSolver != null) { activeSolver.reset(); }

        activeSolver = null;
        activeRoom = null;

        // In a development environment, every solver is replaced with a new instance, which
        // discards any per-instance state beyond what reset() clears.
        if (ToolList.getInstance().isDevEnvironment()) {
            solvers = createSolvers();
        }
    }
}
