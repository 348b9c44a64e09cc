/*
 * Watches chat for an NPC line beginning with one of the known answer lines and remembers that
 * NPC's name. Each tick it then looks in the room for an entity with that custom name and a chest
 * near its feet. The chest found is drawn filled and outlined with a tracer. It is forgotten when
 * that chest is used, the puzzle reports solved or failed, or reset runs. A new matching line
 * replaces the name and drops any chest found before.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon.puzzle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import pers.XiaoShadiao.skydiao.utils.dungeon.RoomMatcher;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * Takes the NPC whose line is one of the known answer lines from chat and marks the chest beside
 * that NPC.
 */
public final class ThreeWeirdosSolver extends DungeonPuzzleSolver {
    /**
     * Group 1 is the speaker's name and group 2 the spoken text, matched after colour codes are
     * stripped.
     */
    private static final Pattern NPC_PATTERN = Pattern.compile("^\\[NPC] (\\w+): (.+)$");
    private static final int ROOM_PITCH = 32;
    /**
     * Horizontal reach each way around the NPC, giving a 5 by 5 area.
     */
    private static final int CHEST_RANGE = 2;

    // 说出这些话的NPC身边的箱子有奖励; 只比较开头, 有的句子后面还跟着另一个NPC的名字
    private static final List<String> ANSWERS = List.of(
            "The reward is not in my chest!",
            "At least one of them is lying, and the reward is not in ",
            "My chest doesn't have the reward. We are all telling the truth!",
            "My chest has the reward and I'm telling the truth!",
            "The reward isn't in any of our chests.",
            "Both of them are telling the truth. Also, "
    );

    private String rewardNpc;
    private BlockPos chest;

    public ThreeWeirdosSolver() {
        super("three-weirdos", "weirdos");
    }

    @Override
    public boolean onGameMessage(Component message, boolean overlay, RoomMatcher.Match room) {
        if (overlay) return true;
        String text = ChatFormatting.stripFormatting(message.getString());
        // Opening a chest ends the puzzle either way.
        if (text.startsWith("PUZZLE SOLVED!") || text.startsWith("PUZZLE FAIL!")) {
            reset();
            return true;
        }
        Matcher matcher = NPC_PATTERN.matcher(text);
        // Comparison is by prefix, so a line that continues past the listed text still counts.
        if (matcher.matches() && ANSWERS.stream().anyMatch(matcher.group(2)::startsWith)) {
            rewardNpc = matcher.group(1);
            chest = null;
        }
        // Every message is left visible in chat.
        return true;
    }

    @Override
    public void tick(Minecraft minecraft, RoomMatcher.Match match) {
        // Nothing to search until a name is known, and once a chest is found the search stops
        // until the name changes.
        if (minecraft.level == null || rewardNpc == null || chest != null) return;
        AABB box = new AABB(match.minX(), 0, match.minZ(),
                match.minX() + match.cellsX() * ROOM_PITCH, 255, match.minZ() + match.cellsZ() * ROOM_PITCH);
        for (Entity npc : minecraft.level.getEntitiesOfClass(Entity.class, box)) {
            if (!npc.hasCustomName() || !rewardNpc.equals(ChatFormatting.stripFormatting(npc.getCustomName().getString()))) continue;
            // The name tag may float above the NPC, so the search reaches from its feet down.
            BlockPos feet = npc.blockPosition();
            // The box spans 2 blocks each way and from 3 below the feet up to the feet: 5 by 4 by
            // 5 = 100 positions, and the first chest met in iteration order is used.
            for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-CHEST_RANGE, -3, -CHEST_RANGE), feet.offset(CHEST_RANGE, 0, CHEST_RANGE))) {
                if (minecraft.level.getBlockState(pos).is(Blocks.CHEST)) {
                    chest = pos;
                    return;
                }
            }
        }
    }

    @Override
    public void onUseBlock(BlockPos pos, RoomMatcher.Match match) {
        // Once the marked chest is opened the mark is no longer needed.
        if (pos.equals(chest)) reset();
    }

    @Override
    public void render(LevelRenderContext context, RoomMatcher.Match match) {
        if (chest == null) return;
        RenderUtils.WorldRender fill = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.NO_THROUGH_WALLS_FILL);
        RenderUtils.renderESP(fill, chest, 0, 1, 0, 0.5f, true, true);
        fill.finishDraw();
        RenderUtils.WorldRender line = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.NO_THROUGH_WALLS_LINE);
        RenderUtils.renderESP(line, chest, 0, 1, 0, 1, false, true);
        RenderUtils.renderTrace(line, chest, 0, 1, 0, 1);
        line.finishDraw();
    }

    @Override
    public void reset() {
        rewardNpc = null;
        chest = null;
    }
}
