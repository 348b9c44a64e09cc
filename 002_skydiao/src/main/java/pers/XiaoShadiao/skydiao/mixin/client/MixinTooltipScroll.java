/*
 * Wraps GuiGraphicsExtractor.tooltip so the whole tooltip is drawn shifted vertically by the
 * offset tooltipScrollController computes from the font and the components. The shift goes on the
 * shared pose matrix stack around the original call, which still receives the unchanged x and y.
 * Its own positioning therefore runs as if there were no scroll, and the translation moves the
 * finished output.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;

/**
 * 通过在GuiGraphics渲染内部设置偏移量，实现滚动效果
 * 所有渲染高度偏移量全部集中由pose.translate控制
 */
@Mixin(GuiGraphicsExtractor.class)
public class MixinTooltipScroll {
	@Final
	@Shadow
	private Matrix3x2fStack pose;

	@WrapMethod(method = "tooltip")
	public void drawTooltip(Font font, List<ClientTooltipComponent> tooltipComponents, int x, int y, ClientTooltipPositioner positioner, @Nullable Identifier background, boolean focused, Operation<Void> original) {
		int scroll = AbstractListener.tooltipScrollController.getOffsetScroll(font, tooltipComponents);
		// Pushing before the translate and popping after the call keeps the offset from leaking
		// into later draws; an offset of 0 draws the tooltip exactly where it would be.
		pose.pushMatrix();
		pose.translate(0, scroll);
		original.call(font, tooltipComponents, x, y, positioner, background, focused);
		pose.popMatrix();
	}
}
