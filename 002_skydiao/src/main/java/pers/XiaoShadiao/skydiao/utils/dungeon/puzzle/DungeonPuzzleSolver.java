/*
 * Base type for puzzle solvers tied to a fixed set of room ids. Matches checks a match's room id
 * against that set. Subclasses must supply tick. The message, block-use, render and reset hooks
 * default to doing nothing, and the message hook returns true by default.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;

public abstract class DungeonPuzzleSolver {
    private final Set<String> roomIds;

    protected DungeonPuzzleSolver(String... roomIds) {
        // Set.of rejects duplicate or null ids by throwing when the solver is constructed.
        this.roomIds = Set.of(roomIds);
    }

    public final boolean matches(RoomMatcher.Match match) {
        return match != null && roomIds.contains(match.room().id());
    }

    public abstract void tick(Minecraft minecraft, RoomMatcher.Match match);

    public boolean onGameMessage(Component message, boolean overlay, RoomMatcher.Match match) {
        return true;
    }

    public boolean receivesMessagesOutsideRoom() {
        return false;
    }

    public void onUseBlock(BlockPos pos, RoomMatcher.Match match) {
    }

    public void render(LevelRenderContext context, RoomMatcher.Match match) {
    }

    public void reset() {
    }
}
