/*
 * Lets the mouse wheel move an item tooltip up and down. ticks counts client ticks.
 * getOffsetScroll, called while a tooltip is drawn, measures the tooltip, resets the offset when
 * its height changes, records the current tick and returns the offset. onScroll, hooked into every
 * screen after init, moves the offset only if a tooltip was drawn in this tick or the previous
 * one, and then keeps the screen from handling the scroll.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * 显示物品提示时用滚轮上下移动提示, 提示内容变化时回到原位.
 */
public class TooltipScrollController extends AbstractListener {
    private static final int SCROLL_STEP = 10;
    private int offset;
    /**
     * Starts at -1, so the first measured height always counts as a change, and the offset is kept
     * within plus or minus this height.
     */
    private int tooltipHeight = -1;
    /**
     * Client tick counter shared by onScroll and getOffsetScroll to tell whether a tooltip is
     * currently showing.
     */
    private long ticks;
    /** 最后一次画出提示时的tick, 这个tick和下一个tick内的滚动交给提示. */
    private long lastTooltipTick = -2;

    @Override
    public String getListenerName() {
        return "TooltipScrollController";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> ticks++);
        // Returning false from allowMouseScroll stops the screen from scrolling, hence the
        // negation of onScroll's result.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> ScreenMouseEvents.allowMouseScroll(screen)
                .register((s, mouseX, mouseY, horizontalAmount, verticalAmount) -> !onScroll(verticalAmount)));
    }

    /** 有提示显示时移动提示并返回true(滚动不再交给界面). */
    private synchronized boolean onScroll(double verticalAmount) {
        // With lastTooltipTick starting at -2, tick 0 gives a gap of 2, so no scroll is taken
        // before the first tooltip.
        if (ticks - lastTooltipTick > 1) return false;
        // A wheel step of 1.0 moves 10 pixels, and with a 50-pixel tooltip an offset of 45 plus 10
        // is clamped to 50.
        offset = Math.clamp(offset + Math.round(verticalAmount * SCROLL_STEP), -tooltipHeight, tooltipHeight);
        return true;
    }

    /** 正在画的提示的纵向偏移. */
    public synchronized int getOffsetScroll(Font font, List<ClientTooltipComponent> components) {
        int height = 0;
        // The height is the sum of the component heights, so changed content that alters the
        // height resets the offset to 0.
        for (ClientTooltipComponent component : components) height += component.getHeight(font);
        if (height != tooltipHeight) {
            tooltipHeight = height;
            offset = 0;
        }
        lastTooltipTick = ticks;
        return offset;
    }
}
