/*
 * Shows one enlarged line on the HUD. updateTitleMsg stores the text and the absolute time at
 * which it should vanish. render draws it three times larger, centered horizontally a third of the
 * way down, until that time. The HUD edit screen always shows a fixed placeholder, and each new
 * call replaces the title and restarts the timer.
 */
package pers.XiaoShadiao.skydiao.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 屏幕中央放大显示的一行标题, 显示指定的毫秒数后消失.
 */
public class BigTitle extends XSDHUD {
    private static final float SCALE = 3.0F;
    private String titleMsg;
    /**
     * Absolute time from Util.getMillis, and 0 before the first call, when titleMsg is also null,
     * so nothing shows.
     */
    private long hideAtMillis;

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "big_title"), this);
    }

    public void updateTitleMsg(String msg, long millis) {
        titleMsg = msg;
        // For example, now at 10,000 ms with millis 3,000 gives 13,000, and render stops drawing
        // from 13,000 on.
        hideAtMillis = Util.getMillis() + millis;
    }

    /** 同时播放一次声音. */
    public void updateTitleMsg(String msg, long millis, SoundEvent sound) {
        updateTitleMsg(msg, millis);
        ToolList.getInstance().playSound(sound);
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        String msg = isEditScreen ? "Big Title" : titleMsg;
        // && binds tighter than ||, so the timeout applies only outside the edit screen.
        if (msg == null || !isEditScreen && Util.getMillis() >= hideAtMillis) return;
        context.pose().pushMatrix();
        context.pose().scale(SCALE);
        // Positions are divided by SCALE because the pose is scaled. On a 480×270 GUI, x is
        // 480/2/3 = 80 and y is 270/3/3 = 30 in scaled units, which is 240 and 90 on screen.
        context.centeredText(mc.font, msg, (int) (context.guiWidth() / 2 / SCALE), (int) (context.guiHeight() / 3 / SCALE), 0xFFFFFFFF);
        // The pop must pair with the push so the scale does not carry into later HUD drawing.
        context.pose().popMatrix();
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        return "BigTitle";
    }
}
