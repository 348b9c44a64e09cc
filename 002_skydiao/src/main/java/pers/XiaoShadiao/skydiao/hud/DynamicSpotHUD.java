/*
 * Draws a dark strip at the top centre of the screen from up to four slots laid out in PART_ORDER.
 * Each frame, render drops expired entries from the shared REPLACEMENTS map. It then fills every
 * slot with its replacement or its built-in idle part, sums the widths, centres the strip and
 * draws each part chain from left to right. Callers change a slot only through replaceIdlePart and
 * removeReplaceIdlePart, using the public slot ids.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * 屏幕上方居中的"灵动岛". 空闲时从左到右显示模组名, 玩家名和FPS; 其他功能可以在一段时间内替换其中一块(TPS那块空闲时不显示).
 */
public class DynamicSpotHUD extends XSDHUD {
    public static final Identifier MOD_NAME_PART_ID = Identifier.fromNamespaceAndPath("skydiao", "mod_name");
    public static final Identifier USERNAME_PART_ID = Identifier.fromNamespaceAndPath("skydiao", "username");
    public static final Identifier FPS_PART_ID = Identifier.fromNamespaceAndPath("skydiao", "fps");
    public static final Identifier TPS_PART_ID = Identifier.fromNamespaceAndPath("skydiao", "tps");
    /**
     * Slot order from left to right. idlePart has no content for the TPS slot, so that slot shows
     * only while it is replaced.
     */
    private static final List<Identifier> PART_ORDER = List.of(MOD_NAME_PART_ID, USERNAME_PART_ID, FPS_PART_ID, TPS_PART_ID);
    private static final int GAP = 8;
    /**
     * Keyed by slot id, so a new replacement for a slot overwrites the old one and its deadline.
     */
    private static final Map<Identifier, Replacement> REPLACEMENTS = new HashMap<>();

    /** 一块显示内容: 图标或文字, 后面可以接着下一块. */
    public record IdlePart(@Nullable Identifier id, @Nullable Identifier icon, @Nullable String text, int argb, @Nullable IdlePart child) {
        private int width() {
            // An icon counts 11 pixels: the 9-pixel sprite plus 2 pixels before the next part.
            int width = icon != null ? 11 : mc.font.width(text);
            // Recurses down the child chain, so the width covers this part and everything attached
            // after it.
            return child == null ? width : width + child.width();
        }

        private void draw(GuiGraphicsExtractor context, int x, int y) {
            if (icon != null) {
                context.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x, y, 9, 9, argb);
            } else {
                context.text(mc.font, text, x, y + 1, argb, false);
            }
            // The child starts where this part's own width ends, which matches the sum in width().
            if (child != null) child.draw(context, x + (icon != null ? 11 : mc.font.width(text)), y);
        }
    }

    private record Replacement(@Nullable IdlePart part, long untilMillis) {
    }

    public static IdlePart textPart(@Nullable Identifier id, String text, int argb, @Nullable IdlePart child) {
        return new IdlePart(id, null, text, argb, child);
    }

    public static IdlePart iconPart(@Nullable Identifier id, Identifier icon, int argb, @Nullable IdlePart child) {
        return new IdlePart(id, icon, null, argb, child);
    }

    /** 状态图标, 位于 textures/gui/sprites/status/ 下. */
    public static Identifier statusIcon(String name) {
        return Identifier.fromNamespaceAndPath("skydiao", "status/" + name);
    }

    /** 在ms毫秒内用part替换partId那一块, part为null时隐藏那一块. */
    public static void replaceIdlePart(Identifier partId, @Nullable IdlePart part, long ms) {
        // The deadline is absolute, so a zero or negative ms expires at the next render before the
        // part is ever shown.
        REPLACEMENTS.put(partId, new Replacement(part, Util.getMillis() + ms));
    }

    public static void removeReplaceIdlePart(Identifier partId) {
        REPLACEMENTS.remove(partId);
    }

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "dynamic_spot"), this);
    }

    private static @Nullable IdlePart idlePart(Identifier partId) {
        // Identity comparison works because render passes only ids taken from PART_ORDER, which
        // holds these same constants.
        if (partId == MOD_NAME_PART_ID) return textPart(partId, "§6SkyDiao", -1, null);
        if (partId == USERNAME_PART_ID) return textPart(partId, mc.getUser().getName(), -1, null);
        if (partId == FPS_PART_ID) return textPart(partId, mc.getFps() + " FPS", 0xFFAAAAAA, null);
        return null;
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        long now = Util.getMillis();
        // Expired entries go before the lookup, so a slot falls back to its idle part once its
        // time runs out.
        REPLACEMENTS.values().removeIf(replacement -> replacement.untilMillis() <= now);
        // Starting at minus GAP means n visible slots add only n-1 gaps; widths 50, 40 and 30 give
        // -8 + 58 + 48 + 38 = 136.
        int width = -GAP;
        IdlePart[] parts = new IdlePart[PART_ORDER.size()];
        for (int i = 0; i < parts.length; i++) {
            Identifier partId = PART_ORDER.get(i);
            Replacement replacement = REPLACEMENTS.get(partId);
            // A replacement holding a null part hides the slot even when an idle part exists.
            parts[i] = replacement != null ? replacement.part() : idlePart(partId);
            if (parts[i] != null) width += parts[i].width() + GAP;
        }
        // With every slot hidden, width stays at -8 and nothing is drawn, not even the background.
        if (width <= 0) return;
        int x = (context.guiWidth() - width) / 2;
        int y = 4;
        // The background reaches 6 pixels past the content on each side and spans 15 pixels around
        // the 9-pixel row.
        context.fill(x - 6, y - 3, x + width + 6, y + 12, 0xE0000000);
        for (IdlePart part : parts) {
            if (part == null) continue;
            part.draw(context, x, y);
            x += part.width() + GAP;
        }
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        return "DynamicSpotHUD";
    }
}
