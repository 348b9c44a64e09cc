/*
 * Draws a 26×32 tab on the edge of a container screen, placed and skinned like creative-inventory
 * tabs, and sends a chat command one tick after it is clicked. Indexes 0–6 sit in a row above the
 * container and 7 up in a row below it, each row holding seven columns. A click lights the tab for
 * one second with its sprite fading in; in double-click mode the first click only swaps the
 * tooltip for a confirmation prompt, and a second click within a second carries on. renderTab does
 * the drawing and also expires the confirm window and the lit state, so those timers only advance
 * while it is being called.
 */
package pers.XiaoShadiao.skydiao.utils.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.mixin.client.MixinAbstractContainerScreenPosGetter;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 快速导航按钮
 */
@SuppressWarnings("all")
public class QuickNavButton extends AbstractWidget
{

	/**
	 * How long a click keeps the tab lit, in milliseconds.
	 */
	private static final long TOGGLE_DURATION = 1000L;
	/**
	 * Window, in milliseconds, in which a second click confirms the first.
	 */
	private static final long DOUBLE_CLICK_TIME = 1000L;
	private static final int WIDTH = 26;
	private static final int HEIGHT = 32;

	private final AbstractContainerScreen<?> parent;

	private final int index;
	private final boolean selected;
	private final String command;
	private final ItemStack icon;
	private final boolean doubleClick;
	private final Component originalTooltip;

	/**
	 * Click state on top of the fixed selected flag; renderTab clears it once TOGGLE_DURATION has
	 * passed.
	 */
	private boolean temporaryToggled;
	private boolean showingConfirmTooltip;
	private long toggleTime;
	private long lastClickTime;
	/**
	 * Opacity of the lit sprite; set to 0 on a click and raised 10 per renderTab call, so it takes
	 * 26 calls to reach 255 again.
	 */
	private int alpha = 0xFF;

	public QuickNavButton(AbstractContainerScreen<?> parent, int index, boolean selected, String command, ItemStack icon, String tooltip, boolean doubleClick)
	{
		super(0, 0, WIDTH, HEIGHT, Component.empty());
		this.parent = parent;
		this.index = index;
		this.selected = selected;
		this.command = command;
		this.icon = icon;
		this.doubleClick = doubleClick;
		// A null or empty tooltip string leaves the button with no tooltip.
		this.originalTooltip = tooltip == null || tooltip.isEmpty() ? null : Component.literal(tooltip);
		if (originalTooltip != null) this.setTooltip(Tooltip.create(originalTooltip));
	}

	/**
	 * @return 是否处于切换状态<br/>
	 * true表示处于切换状态，false表示不处于切换状态
	 */
	public boolean isActiveTab()
	{
		return selected || temporaryToggled;
	}

	@Override
	public void extractWidgetRenderState(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta)
	{
		// Only keeps the position in step with the parent screen; nothing is drawn here.
		updateCoordinates();
	}

	public void renderTab(GuiGraphicsExtractor graphics)
	{
		this.updateCoordinates();
		long now = System.currentTimeMillis();

		// The confirm window ran out without a second click, so the next click starts over and the
		// original tooltip comes back.
		if (lastClickTime != 0 && now - lastClickTime > DOUBLE_CLICK_TIME)
		{
			lastClickTime = 0L;
			restoreTooltip();
		}

		if (temporaryToggled && now - toggleTime >= TOGGLE_DURATION)
			temporaryToggled = false;

		if (alpha < 255)
			alpha = Math.min(alpha + 10, 255);

		boolean active = isActiveTab();
		Identifier tex = this.tabTexture(active);
		int color = active ? ARGB.color(alpha, 0xFFFFFFFF) : 0xFFFFFFFF;

		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, tex, this.getX(), this.getY(), WIDTH, HEIGHT, color);

		if (ToolList.mc.player != null) {
			// Nudges the icon one pixel down on the top row and one pixel up on the bottom row.
			int offsetY = index < 7 ? 1 : -1;
			graphics.item(ToolList.mc.player, icon, this.getX() + 5, this.getY() + 8 + offsetY, 0);
		}

		handleCursor(graphics);
	}

	/**
	 * 更新坐标
	 */
	private void updateCoordinates()
	{
		MixinAbstractContainerScreenPosGetter p = (MixinAbstractContainerScreenPosGetter) parent;

		int x = p.getLeftPos();
		int y = p.getTopPos();
		int w = p.getImageWidth();
		int h = p.getImageHeight();

		// ContainerScreen heights are taken one pixel shorter before placing bottom-row tabs.
		if (parent instanceof ContainerScreen) h--;

		// Column is index % 7, 25 pixels apart, offset so a 176-wide image starts at its left
		// edge; index 9 in a 176 by 166 image that is not a ContainerScreen lands 50 right of
		// leftPos and at topPos + 162.
		this.setX(x + index % 7 * 25 + w / 2 - 88);
		this.setY(index < 7 ? y - 28 : y + h - 4);
	}

	private Identifier tabTexture(boolean selected)
	{
		String row = index < 7 ? "top" : "bottom";
		String state = selected ? "selected" : "unselected";
		int col = index % 7 + 1;
		// Picks the vanilla creative-tab sprite for this row, state and column 1–7.
		return Identifier.withDefaultNamespace("container/creative_inventory/tab_" + row + "_" + state + "_" + col);
	}

	@Override
	public void onClick(MouseButtonEvent mouseButtonEvent, boolean doubled)
	{
		if (doubleClick)
		{
			long now = System.currentTimeMillis();

			// First click, or one after the window lapsed: arm the confirmation and stop without
			// running the command.
			if (lastClickTime == 0 || now - lastClickTime > DOUBLE_CLICK_TIME)
			{
				lastClickTime = now;
				this.setTooltip(Tooltip.create(Component.literal("再点击一次以确认")));
				showingConfirmTooltip = true;
				return;
			}

			lastClickTime = 0L;
			restoreTooltip();
		}

		// While lit, further clicks are ignored, so the command runs at most once per
		// TOGGLE_DURATION.
		if (temporaryToggled) return;

		temporaryToggled = true;
		toggleTime = System.currentTimeMillis();
		alpha = 0;

		if (command == null || command.isEmpty())
		{
			return;
		}

		// Sent one tick later through the delayed executor rather than inside the click handler.
		AbstractListener.delayTickExecutor.delayExec(() -> ToolList.sendChatMessage(command), 1);
	}

	private void restoreTooltip()
	{
		// Only swaps back while the confirmation prompt is on, so repeated calls do nothing.
		if (!showingConfirmTooltip) return;
		this.setTooltip(originalTooltip == null ? null : Tooltip.create(originalTooltip));
		showingConfirmTooltip = false;
	}

	@Override
	protected void updateWidgetNarration(@NotNull NarrationElementOutput narrationElementOutput)
	{
	}
}
