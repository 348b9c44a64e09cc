/*
 * Each frame on floor 7, with the option enabled, outlines inactive terminals. It looks through
 * the entities being rendered for armor stands whose custom name contains "Inactive" or "Not
 * Activated". It draws a magenta box, and an optional tracer, at the block above each one. All
 * shapes go through one renderer that is finished after the scan.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.IDungeonListener;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

/**
 * F7 未激活终端渲染
 */
public class F7InactiveTerminalRenderListener extends AbstractListener implements IDungeonListener {

    /**
     * @see AbstractListener#getListenerName
     */
    @Override
    public String getListenerName() {
        return "F7InactiveTerminalRenderListener";
    }

    /**
     * @see AbstractListener#registerListeners
     */
    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::renderEntity);
    }

    private void renderEntity(LevelRenderContext context) {
        if (mc.player == null) return;
        if (mc.level == null) return;
        if (!ConfigManager.dungeonf7InactiveTerminalRender.getValue()) return;
        if (!isInCorrectDungeon()) return;

        // This pipeline does not draw through walls, so boxes behind blocks are hidden.
        RenderUtils.WorldRender wr = RenderUtils.createWorldRenderInstance(context, CustomRenderPipeline.NO_THROUGH_WALLS_LINE);
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof ArmorStand) {
                Component customName = e.getCustomName();
                // Armor stands without a custom name are skipped.
                if (customName == null) continue;
                String name = customName.getString();
                if (name.contains("Inactive") || name.contains("Not Activated")) {
                    // Render
                    BlockPos pos = e.blockPosition().above(1);
                    RenderUtils.renderESP(wr, pos, 1f, 0f, 1f, 1f, false);
                    if (ConfigManager.f7TerminalESPTracer.getValue()) {
                        RenderUtils.renderTrace(wr, pos, 1f, 0f, 1f, 1f);
                    }
                }
            }
        }
        // This runs once per frame, even when no stand matched.
        wr.finishDraw();
    }


    /**
     * @see IDungeonListener#getFloor
     */
    @Override
    public int getFloor() {
        // Floor 7 is the floor this listener belongs to.
        return 7;
    }
}
