/*
 * Highlights the block under the crosshair with an outline and a fill that walls hide, drawn after
 * the main level render. Nothing is drawn unless the config flag is on and the crosshair hits a
 * block. It is also skipped when the game mode restricts block placing, unless the adventure-mode
 * option allows it. The color is either a fixed configured RGB value or a rainbow hue that changes
 * with the system clock.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.awt.Color;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class BlockOverlayListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "BlockOverlayListener";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.END_MAIN.register(this::onLastRender);
    }

    private void onLastRender(LevelRenderContext renderContext) {
        if (mc.player == null || mc.level == null)
            return;

        if (!ConfigManager.blockOverlay.getValue())
            return;

        var wrLine = RenderUtils.createWorldRenderInstance(renderContext, CustomRenderPipeline.NO_THROUGH_WALLS_LINE);
        var wrFill = RenderUtils.createWorldRenderInstance(renderContext, CustomRenderPipeline.NO_THROUGH_WALLS_FILL);

        // Also returns for a miss, since a miss can still be a BlockHitResult, but with type MISS.
        if (!(mc.hitResult instanceof BlockHitResult blockHitResult) || blockHitResult.getType() != HitResult.Type.BLOCK)
            return;

        if (mc.gameMode != null
                && !ConfigManager.blockOverlayAllowInAdvantureMode.getValue()
                && mc.gameMode.getPlayerMode().isBlockPlacingRestricted())
            return;

        var pos = blockHitResult.getBlockPos();

        boolean colorMode = ConfigManager.blockOverlayRainbowMode.getValue();
        float boxAlpha = (float) ConfigManager.blockOverlayAlpha.getValue().doubleValue();
        Color color;
        if (!colorMode) {
            // The packed int is read as RGB, and the single-int Color constructor ignores the
            // alpha bits.
            color = new Color(ConfigManager.blockOverlayColor.getValue().intValue());
        } else {
            var speed = ConfigManager.blockOverlayRainbowModeSpeed.getValue().doubleValue();
            // Hue cycles once every 6 seconds at speed 1
            float hue = (float) ((System.currentTimeMillis() / 6000D * speed) % 1f);
            // At speed 1, a clock reading of 9000 ms gives 1.5 % 1 = 0.5, which is cyan at full
            // saturation and brightness.
            color = new Color(Color.HSBtoRGB(hue, 1f, 1f));
        }

        float r = color.getRed()/255f;
        float g = color.getGreen()/255f;
        float b = color.getBlue()/255f;

        RenderUtils.renderESP(wrLine, pos, r, g, b, 1, false, true);
        // The outline is always opaque, while the fill uses twice the configured alpha, so 0.2
        // becomes 0.4.
        RenderUtils.renderESP(wrFill, pos, r, g, b, boxAlpha * 2, true, true);

        wrLine.finishDraw();
        wrFill.finishDraw();
    }
}
