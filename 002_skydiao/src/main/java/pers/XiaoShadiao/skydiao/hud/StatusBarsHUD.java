/*
 * Replaces six vanilla status elements with custom Skyblock bars for health, mana, experience,
 * speed, defense, air and vitality. Registration attaches this element after the hotbar and wraps
 * the vanilla elements so that each one draws only while isEnabled() is false. As a result the
 * custom and vanilla versions never both appear. Each frame, render reads StatusBarTracker and
 * ConfigManager and builds BarRender and CostPreview records. It then draws them in three passes:
 * frames and fills, then the pulsing cost overlays, then the outlined labels.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.statusbar.StatusBarTracker;

public class StatusBarsHUD extends XSDHUD {
    /**
     * BAR_BACK is drawn 7 px tall at y+1 and BAR_FILL 5 px tall at y+2, 1 px in from each side, so
     * fills sit inside the back frame.
     */
    private static final Identifier BAR_BACK = Identifier.fromNamespaceAndPath("skydiao", "bars/bar_back");
    private static final Identifier BAR_FILL = Identifier.fromNamespaceAndPath("skydiao", "bars/bar_fill");

    /**
     * Icons are drawn 9x9 at one end of a bar, and the bar itself then gives up 10 px of its
     * width.
     */
    private static final Identifier HEALTH_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/health");
    private static final Identifier MANA_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/mana");
    private static final Identifier DEFENSE_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/defense");
    private static final Identifier EXPERIENCE_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/experience");
    private static final Identifier SPEED_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/speed");
    private static final Identifier AIR_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/air");
    private static final Identifier VITALITY_ICON = Identifier.fromNamespaceAndPath("skydiao", "bars/icons/vitality");

    /**
     * Fill colours are opaque ARGB; each overflow colour is painted over the base fill from the
     * same left edge.
     */
    private static final int HEALTH_COLOR = 0xFFFF4B4B;
    private static final int HEALTH_OVERFLOW_COLOR = 0xFFFFD84D;
    private static final int MANA_COLOR = 0xFF35D6FF;
    private static final int MANA_OVERFLOW_COLOR = 0xFFB368FF;
    private static final int DEFENSE_COLOR = 0xFFE8E8E8;
    private static final int EXPERIENCE_COLOR = 0xFF64E646;
    private static final int SPEED_COLOR = 0xFFE8E8E8;
    private static final int AIR_COLOR = 0xFF78D2FF;
    private static final int VITALITY_COLOR = 0xFFC83228;

    /**
     * Health text switches to the absorption colour whenever health overflow is above zero.
     */
    private static final int HEALTH_TEXT_COLOR = 0xFFFF8A8A;
    private static final int HEALTH_ABSORPTION_TEXT_COLOR = 0xFFFFD84D;
    private static final int MANA_TEXT_COLOR = 0xFF7FE6FF;
    private static final int MANA_OVERFLOW_TEXT_COLOR = 0xFFC79BFF;
    private static final int DEFENSE_TEXT_COLOR = 0xFFD8D8D8;
    private static final int EXPERIENCE_TEXT_COLOR = 0xFF8FE87A;
    private static final int SPEED_TEXT_COLOR = 0xFFD8D8D8;
    private static final int AIR_TEXT_COLOR = 0xFF8FD4FF;
    private static final int VITALITY_TEXT_COLOR = 0xFFE05A50;

    @Override
    public void runRegister() {
        // The tracker is initialised together with the HUD registration.
        StatusBarTracker.init();
        // Attaching after the hotbar makes these bars draw on top of it.
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            Identifier.fromNamespaceAndPath("skydiao", "status_bars"),
            this
        );
        // Each wrapped element comes back by itself when isEnabled() turns false, for example
        // outside Skyblock or before any health data exists.
        hideWhenEnabled(VanillaHudElements.ARMOR_BAR);
        hideWhenEnabled(VanillaHudElements.HEALTH_BAR);
        hideWhenEnabled(VanillaHudElements.FOOD_BAR);
        hideWhenEnabled(VanillaHudElements.AIR_BAR);
        hideWhenEnabled(VanillaHudElements.EXPERIENCE_LEVEL);
        hideWhenEnabled(VanillaHudElements.INFO_BAR);
    }

    private static void hideWhenEnabled(Identifier id) {
        // The wrapper checks isEnabled() every frame, so toggling the config option takes effect
        // without registering again.
        HudElementRegistry.replaceElement(id, element -> (graphics, tick) -> {
            if (!isEnabled()) {
                element.extractRenderState(graphics, tick);
            }
        });
    }

    /**
     * All three must hold; both render and the vanilla wrappers use this same test.
     */
    private static boolean isEnabled() {
        return ConfigManager.statusBars.getValue()
            && ToolList.isInSkyblock()
            && StatusBarTracker.hasHealthData();
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        if (!isEnabled()) return;
        Player player = mc.player;
        if (player == null) {
            return;
        }
        int screenWidth = context.guiWidth();
        int screenHeight = context.guiHeight();
        // The layout follows the 182 px hotbar: left is its left edge, health and mana share the
        // row 42 px above the bottom, and experience sits at 32.
        int left = screenWidth / 2 - 91;
        int top = screenHeight - 42;
        List<BarRender> bars = new ArrayList<>(7);
        List<CostPreview> costPreviews = new ArrayList<>(2);
        boolean showHealthMax = ConfigManager.statusBarsShowHealthMax.getValue();
        boolean showManaMax = ConfigManager.statusBarsShowManaMax.getValue();

        StatusBarTracker.Resource health = StatusBarTracker.getHealth();
        // Both the fill and overflow ratios below fall back to 0 when max is 0, avoiding a
        // division by zero.
        if (StatusBarTracker.hasHealthData()) {
            // For example, value 150 and max 200 give fill 0.75, and overflow 50 gives 0.25,
            // painted over the first quarter in the overflow colour.
            float fill = health.max() > 0 ? (float) health.value() / health.max() : 0.0F;
            float overflow = health.max() > 0 ? (float) health.overflow() / health.max() : 0.0F;
            String text = formatPlain(health.value());
            if (showHealthMax) {
                text += "/" + formatPlain(health.max());
            }
            int textColor = health.overflow() > 0 ? HEALTH_ABSORPTION_TEXT_COLOR : HEALTH_TEXT_COLOR;
            IconSide iconSide = IconSide.from(ConfigManager.statusBarHealthIcon.getValue());
            // Health takes the left 90 px; mana starts 1 px further at left+91 with width 91,
            // leaving a 1 px gap.
            bars.add(new BarRender(left, top, 90, fill, overflow, HEALTH_COLOR, HEALTH_OVERFLOW_COLOR, textColor, iconSide, HEALTH_ICON, text));
            addCostPreview(costPreviews, left, top, 90, iconSide, health.value(), health.max(), StatusBarTracker.getHealthCost());
        }

        StatusBarTracker.Resource mana = StatusBarTracker.getMana();
        if (StatusBarTracker.hasManaData()) {
            float fill = mana.max() > 0 ? (float) mana.value() / mana.max() : 0.0F;
            float overflow = mana.max() > 0 ? (float) mana.overflow() / mana.max() : 0.0F;
            // A "~" prefix marks a mana value the tracker only estimated.
            String text = (StatusBarTracker.isManaEstimated() ? "~" : "") + formatPlain(mana.value());
            if (showManaMax) {
                text += "/" + formatPlain(mana.max());
            }
            IconSide iconSide = IconSide.from(ConfigManager.statusBarManaIcon.getValue());
            // Overflow mana is shown as a separate suffix in its own colour, e.g. "300/500"
            // followed by " +40".
            String overflowText = mana.overflow() > 0 ? " +" + formatPlain(mana.overflow()) : "";
            bars.add(new BarRender(left + 91, top, 91, fill, overflow, MANA_COLOR, MANA_OVERFLOW_COLOR, MANA_TEXT_COLOR, iconSide, MANA_ICON, text, overflowText, MANA_OVERFLOW_TEXT_COLOR));
            addCostPreview(costPreviews, left + 91, top, 91, iconSide, mana.value(), mana.max(), StatusBarTracker.getManaCost());
        }

        // Experience spans the full 182 px width, has no overflow, and shows the level number as
        // its text.
        bars.add(new BarRender(left, screenHeight - 32, 182, player.experienceProgress, 0.0F, EXPERIENCE_COLOR, EXPERIENCE_COLOR, EXPERIENCE_TEXT_COLOR, IconSide.from(ConfigManager.statusBarExperienceIcon.getValue()), EXPERIENCE_ICON, Integer.toString(player.experienceLevel)));

        int stackWidth = 64;
        // The side stack ends 2 px left of the hotbar and is clamped to x >= 2; on a 320 px wide
        // screen x = 160 - 93 - 64 = 3.
        int stackX = Math.max(2, (screenWidth / 2) - 93 - stackWidth);
        // The stack grows upward 10 px per bar, so only the bars that are present use a slot.
        int stackY = screenHeight - 11;

        StatusBarTracker.Resource speed = StatusBarTracker.getSpeed();
        // Speed is always added, unlike the other stacked bars, and its text uses grouped digits
        // via format.
        bars.add(new BarRender(stackX, stackY, stackWidth, speed.max() > 0 ? (float) speed.value() / speed.max() : 0.0F, 0.0F, SPEED_COLOR, SPEED_COLOR, SPEED_TEXT_COLOR, IconSide.from(ConfigManager.statusBarSpeedIcon.getValue()), SPEED_ICON, format(speed.value())));
        stackY -= 10;

        if (StatusBarTracker.hasDefenseData()) {
            int defense = StatusBarTracker.getDefense();
            // Defense fill is d/(d+100): 100 gives 0.5 and 300 gives 0.75, so any positive value
            // stays below full.
            bars.add(new BarRender(stackX, stackY, stackWidth, defense / (defense + 100f), 0.0F, DEFENSE_COLOR, DEFENSE_COLOR, DEFENSE_TEXT_COLOR, IconSide.from(ConfigManager.statusBarDefenseIcon.getValue()), DEFENSE_ICON, format(defense)));
            stackY -= 10;
        }

        // The air bar appears only while the player is under water.
        if (player.isUnderWater()) {
            StatusBarTracker.Resource air = StatusBarTracker.getAir();
            bars.add(new BarRender(stackX, stackY, stackWidth, air.max() > 0 ? (float) air.value() / air.max() : 0.0F, 0.0F, AIR_COLOR, AIR_COLOR, AIR_TEXT_COLOR, IconSide.from(ConfigManager.statusBarAirIcon.getValue()), AIR_ICON, format(air.value())));
            stackY -= 10;
        }

        if (StatusBarTracker.hasVitalityData()) {
            StatusBarTracker.Resource vitality = StatusBarTracker.getVitality();
            IconSide iconSide = IconSide.from(ConfigManager.statusBarVitalityIcon.getValue());
            bars.add(new BarRender(stackX, stackY, stackWidth, vitality.max() > 0 ? (float) vitality.value() / vitality.max() : 0.0F, 0.0F, VITALITY_COLOR, VITALITY_COLOR, VITALITY_TEXT_COLOR, iconSide, VITALITY_ICON, format(vitality.value())));
            addCostPreview(costPreviews, stackX, stackY, stackWidth, iconSide, vitality.value(), vitality.max(), StatusBarTracker.getVitalityCost());
        }

        // All frames and fills go first so the cost overlays lie above them, and all text goes
        // last so no bar covers another bar's label.
        for (BarRender bar : bars) {
            drawBarBackground(context, bar);
        }
        for (CostPreview preview : costPreviews) {
            drawCostPreview(context, preview);
        }
        for (BarRender bar : bars) {
            drawBarText(context, bar);
        }
    }

    private static void addCostPreview(List<CostPreview> previews, int x, int y, int width, IconSide iconSide, int value, int max, int cost) {
        // Nothing is previewed when max or cost is not positive.
        if (max <= 0 || cost <= 0) return;
        int visible = Math.min(value, max);
        // The overlay covers the last part of the current fill: value 80, max 100 and cost 30 give
        // start 0.5 and fraction 0.3, shading from 50% to 80%.
        int applied = Math.min(cost, visible);
        if (applied <= 0) return;
        float start = (float) (visible - applied) / max;
        float fraction = (float) applied / max;
        previews.add(new CostPreview(x, y, width, iconSide, start, fraction));
    }

    private void drawCostPreview(GuiGraphicsExtractor graphics, CostPreview preview) {
        int barX = preview.x();
        int barWidth = preview.width();
        // The icon offset repeats the one in drawBarBackground so the overlay lines up with the
        // fill.
        switch (preview.iconSide()) {
            case LEFT -> {
                barX += 10;
                barWidth -= 10;
            }
            case RIGHT -> barWidth -= 10;
            case OFF -> {
            }
        }
        if (barWidth <= 0) {
            return;
        }
        int innerWidth = barWidth - 2;
        if (innerWidth <= 0) {
            return;
        }
        int startOffset = Math.round(innerWidth * clamp01(preview.start()));
        int previewWidth = Math.round(innerWidth * clamp01(preview.fraction()));
        // After rounding, the width is capped so the overlay never runs past the inner end of the
        // bar.
        previewWidth = Math.min(previewWidth, innerWidth - startOffset);
        if (previewWidth <= 0) {
            return;
        }
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_FILL, barX + 1 + startOffset, preview.y() + 2, previewWidth, 5, costOverlayColor());
    }

    private static int costOverlayColor() {
        // The phase repeats every 2000 ms; factor is 1 at phase 0 and 0 at phase 0.5, giving a
        // smooth pulse.
        float phase = (float) ((Util.getMillis() % 2000L) / 2000.0D);
        float factor = 0.5F + 0.5F * (float) Math.cos(phase * Math.PI * 2.0F);
        int red = Math.round(255.0F * factor);
        int green = Math.round(165.0F * factor);
        // Red and green scale together with factor (255 and 165 at full, 0 at none) while blue
        // stays 0; alpha comes from clampedLerp between 155 and 199.
        return (int) Mth.clampedLerp(factor, 155.0F, 199.0F) << 24 | red << 16 | green << 8;
    }

    private void drawBarBackground(GuiGraphicsExtractor graphics, BarRender bar) {
        int barX = bar.x();
        int barWidth = bar.width();
        switch (bar.iconSide()) {
            case LEFT -> {
                barX += 10;
                barWidth -= 10;
            }
            case RIGHT -> barWidth -= 10;
            case OFF -> { }
        }
        // If the icon takes up the whole width, nothing is drawn, not even the icon.
        if (barWidth <= 0) return;
        switch (bar.iconSide()) {
            case LEFT -> graphics.blitSprite(RenderPipelines.GUI_TEXTURED, bar.icon(), bar.x(), bar.y(), 9, 9, 0xFFFFFFFF);
            // A right-side icon ends at the bar's right edge, leaving a 1 px gap before the
            // shortened bar.
            case RIGHT -> graphics.blitSprite(RenderPipelines.GUI_TEXTURED, bar.icon(), bar.x() + bar.width() - 9, bar.y(), 9, 9, 0xFFFFFFFF);
            case OFF -> { }
        }
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_BACK, barX, bar.y() + 1, barWidth, 7, 0xFFFFFFFF);
        int innerWidth = barWidth - 2;
        if (innerWidth <= 0) return;
        int fillWidth = Math.round(innerWidth * clamp01(bar.fill()));
        if (fillWidth > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_FILL, barX + 1, bar.y() + 2, fillWidth, 5, bar.color());
        }
        // Overflow is drawn after the main fill from the same start, so it covers the fill's left
        // part.
        int overflowWidth = Math.round(innerWidth * clamp01(bar.overflow()));
        if (overflowWidth > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_FILL, barX + 1, bar.y() + 2, overflowWidth, 5, bar.overflowColor());
        }
    }

    private void drawBarText(GuiGraphicsExtractor graphics, BarRender bar) {
        int barX = bar.x();
        int barWidth = bar.width();
        switch (bar.iconSide()) {
            case LEFT -> {
                barX += 10;
                barWidth -= 10;
            }
            case RIGHT -> barWidth -= 10;
            case OFF -> { }
        }
        if (barWidth <= 0) return;
        String text = bar.text();
        String overflowText = bar.overflowText();
        int baseWidth = mc.font.width(text);
        int totalWidth = baseWidth + (overflowText.isEmpty() ? 0 : mc.font.width(overflowText));
        // The text is centred over the bar without its icon; the overflow suffix continues right
        // after the base text, and the whole line starts 3 px above the bar.
        int textX = barX + (barWidth - totalWidth) / 2;
        int textY = bar.y() - 3;
        drawOutlinedText(graphics, text, textX, textY, bar.textColor());
        if (!overflowText.isEmpty()) {
            drawOutlinedText(graphics, overflowText, textX + baseWidth, textY, bar.overflowTextColor());
        }
    }

    /**
     * Four black copies offset by 1 px, with the coloured copy drawn last on top, give a one-pixel
     * outline.
     */
    private void drawOutlinedText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        int outline = 0xFF000000;
        graphics.text(mc.font, text, x - 1, y, outline, false);
        graphics.text(mc.font, text, x + 1, y, outline, false);
        graphics.text(mc.font, text, x, y - 1, outline, false);
        graphics.text(mc.font, text, x, y + 1, outline, false);
        graphics.text(mc.font, text, x, y, color, false);
    }

    /**
     * Keeps ratios in 0..1 so a value above max or below zero cannot overdraw or draw with
     * negative width.
     */
    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static String format(int value) {
        // Locale.ROOT fixes the grouping to commas whatever the client locale: 12345 becomes
        // "12,345".
        return String.format(Locale.ROOT, "%,d", value);
    }

    private static String formatPlain(int value) {
        // Health and mana use ungrouped digits, unlike the stacked bars.
        return Integer.toString(value);
    }

    private record BarRender(int x, int y, int width, float fill, float overflow, int color, int overflowColor, int textColor, IconSide iconSide, Identifier icon, String text, String overflowText, int overflowTextColor) {
        /**
         * This form has no overflow text; the overflowTextColor of 0 is never used because
         * drawBarText skips empty overflow text.
         */
        private BarRender(int x, int y, int width, float fill, float overflow, int color, int overflowColor, int textColor, IconSide iconSide, Identifier icon, String text) {
            this(x, y, width, fill, overflow, color, overflowColor, textColor, iconSide, icon, text, "", 0);
        }
    }

    /**
     * start and fraction are shares of max, turned into pixels only in drawCostPreview.
     */
    private record CostPreview(int x, int y, int width, IconSide iconSide, float start, float fraction) {
    }

    private enum IconSide {
        OFF, LEFT, RIGHT;

        private static IconSide from(int value) {
            // The config integer maps 1 to LEFT and 2 to RIGHT; any other value turns the icon
            // off.
            return value == 1 ? LEFT : value == 2 ? RIGHT : OFF;
        }
    }

    /**
     * Empty here; all drawing happens in render.
     */
    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, XSDHUD.HudOffsetAndScale settings) {

    }

    @Override
    public @Nullable String getHudName() {
        return null;
    }
}
