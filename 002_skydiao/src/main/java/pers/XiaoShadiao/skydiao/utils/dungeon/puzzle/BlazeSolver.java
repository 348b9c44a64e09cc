/*
 * Finds the blazes in the matched room each tick and ranks them by health, then renders a marker
 * for the blaze to hit next. Tick builds a box over the room's footprint and gets the health of
 * each living blaze from the shared mob-info listener. It sorts the blazes by health and keeps
 * four of them in fields: the lowest, the highest, and the ones just next to each in that order.
 * Render reads those fields and draws the highest or the lowest blaze, depending on its height
 * against MIDDLE_Y.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import it.unimi.dsi.fastutil.objects.ObjectDoublePair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.phys.AABB;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.E2AMappingListener;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public final class BlazeSolver extends DungeonPuzzleSolver {
    private static final int MIDDLE_Y = 69;
    private static final int ROOM_PITCH = 32;

    private Blaze highest;
    private Blaze lowest;
    private Blaze nextHighest;
    private Blaze nextLowest;

    public BlazeSolver() {
        super("blaze-room-1-high", "blaze-room-1-low");
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        if (minecraft.level == null) return;

        // The box covers cellsX by cellsZ cells of ROOM_PITCH blocks each, over heights 0 to 255.
        // For example, a room with cellsX 2 and minX 100 spans x 100 to 164.
        AABB box = new AABB(match.minX(), 0, match.minZ(),
                match.minX() + match.cellsX() * ROOM_PITCH,
                255,
                match.minZ() + match.cellsZ() * ROOM_PITCH);
        List<ObjectDoublePair<Blaze>> blazes = new ArrayList<>();
        for (Blaze blaze : minecraft.level.getEntitiesOfClass(Blaze.class, box)) {
            if (!blaze.isAlive()) continue;
            E2AMappingListener.MobInfo info = AbstractListener.e2AMappingListener.getMobInfo(blaze);
            // Blazes with no mob info are skipped, so they can never become a target.
            if (info == null) continue;
            blazes.add(ObjectDoublePair.of(blaze, info.health));
        }
        // Sorted by health, lowest first
        blazes.sort(Comparator.comparingDouble(ObjectDoublePair::rightDouble));
        // Clearing all four fields makes render's null check stop drawing until blazes are found
        // again.
        if (blazes.isEmpty()) {
            highest = null;
            lowest = null;
            nextHighest = null;
            nextLowest = null;
            return;
        }
        lowest = blazes.getFirst().left();
        highest = blazes.getLast().left();
        // For healths 100, 200 and 300, lowest is 100, both next fields are 200, and highest is
        // 300. With only two blazes, each one is the other's next. With one blaze, both next
        // fields are null.
        nextLowest = blazes.size() > 1 ? blazes.get(1).left() : null;
        nextHighest = blazes.size() > 1 ? blazes.get(blazes.size() - 2).left() : null;
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        // The fields can keep blazes that died since the last tick, so dead targets are checked
        // here and skip the frame.
        if (highest == null || lowest == null || !highest.isAlive() || !lowest.isAlive()) return;

        // Both branches can draw in the same frame if the highest blaze is below MIDDLE_Y and the
        // lowest is above it.
        if (highest.getY() < MIDDLE_Y) renderPair(context, highest, nextHighest);
        if (lowest.getY() > MIDDLE_Y) renderPair(context, lowest, nextLowest);
    }

    /**
     * Outlines the target in green and, when there is a live follower, outlines it in white and
     * joins the two with a white line. All of it goes into one through-walls line batch, which is
     * closed once at the end.
     */
    private static void renderPair(LevelRenderContext context, Blaze blaze, Blaze next) {
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.THROUGH_WALLS_LINE);
        RenderUtils.renderESP(line, blaze, 0, 1, 0, 1, false);
        if (next != null && next.isAlive() && next != blaze) {
            RenderUtils.renderESP(line, next, 1, 1, 1, 1, false);
            RenderUtils.renderWorldLine(line, blaze.position(), next.position(), 1, 1, 1, 1);
        }
        line.finishDraw();
    }

    @Override
    public void reset() {
        highest = null;
        lowest = null;
        nextHighest = null;
        nextLowest = null;
    }
}
