/*
 * Base for the HUD elements, holding shared static instances of some of them. Its
 * extractRenderState wraps each element's drawing in that element's own offset and scale.
 * Subclasses supply render, a renderEffect drawn after it, and a name for the editor.
 */
package pers.XiaoShadiao.skydiao.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.utils.ClientRenderCrashFixer;

/**
 * 所有HUD元素的基类. runRegister() 注册元素和它需要的事件, 由SkyDiaoModClient调用一次.
 */
public abstract class XSDHUD implements HudElement {
    /**
     * One client instance shared by every subclass, read when the class loads.
     */
    protected static final Minecraft mc = Minecraft.getInstance();
    /** 屏幕中央的大标题. */
    public static final BigTitle bigTitle = new BigTitle();
    /** 屏幕上方的通知. */
    public static final StarRailNotification starRailNotification = new StarRailNotification();
    /** 地牢地图, Leap界面也用它画地图. */
    public static final DungeonMapHUD dungeonMapHUD = new DungeonMapHUD();

    /** 每个HUD的位置和缩放, 未经编辑时不偏移不缩放. */
    protected HudOffsetAndScale settings = HudOffsetAndScale.DEFAULT;

    public abstract void runRegister();

    public abstract void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen);

    public abstract void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings);

    /** HUD编辑界面里显示的名字, null表示不可编辑. */
    public abstract @Nullable String getHudName();

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        // Stored before any drawing starts, so the crash fixer holds this frame's context.
        ClientRenderCrashFixer.guiGraphics = context;
        context.pose().pushMatrix();
        // Translation comes before scale, so the element scales about the offset point.
        context.pose().translate(settings.x(), settings.y());
        context.pose().scale(settings.scale());
        render(context, tickCounter, false);
        // renderEffect gets the same settings that were just applied, and runs after render.
        renderEffect(context, tickCounter, false, settings);
        // Pairs with the push above, so one element's offset does not carry into the next.
        context.pose().popMatrix();
    }

    public record HudOffsetAndScale(float x, float y, float scale) {
        public static final HudOffsetAndScale DEFAULT = new HudOffsetAndScale(0, 0, 1);
    }
}
