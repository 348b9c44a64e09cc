/*
 * Shows one message box at the top centre with a coloured bar on its left. updateMessage stores
 * the text and type and restarts a three-second timer, and render draws only while that timer
 * runs.
 */
package pers.XiaoShadiao.skydiao.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * 屏幕上方居中的一条通知, 左侧色条的颜色表示类型, 显示3秒.
 */
public class StarRailNotification extends XSDHUD {
    private static final long SHOW_MILLIS = 3000L;
    private String message;
    private Type type;
    private long hideAtMillis;

    public enum Type {
        success(0xFF55FF55);

        private final int color;

        Type(int color) {
            this.color = color;
        }
    }

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "star_rail_notification"), this);
    }

    /**
     * A new message replaces the current one at once and gets the full three seconds again.
     */
    public void updateMessage(String message, Type type) {
        this.message = message;
        this.type = type;
        hideAtMillis = Util.getMillis() + SHOW_MILLIS;
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        // Nothing is drawn before the first updateMessage, which also keeps the null type from
        // being read.
        if (message == null || Util.getMillis() >= hideAtMillis) return;
        // 16 pixels of padding: the text starts 10 pixels in, which leaves 6 on the right.
        int width = mc.font.width(message) + 16;
        int x = (context.guiWidth() - width) / 2;
        int y = 20;
        context.fill(x, y, x + width, y + 16, 0xAA000000);
        // A 3-pixel bar in the type's colour, drawn over the left edge of the background.
        context.fill(x, y, x + 3, y + 16, type.color);
        context.text(mc.font, message, x + 10, y + 4, 0xFFFFFFFF, true);
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        return "StarRailNotification";
    }
}
