// Stand-in for Minecraft's GuiGraphicsExtractor (host program, not rebuilt): GUI drawing calls, which draw nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/**
 * Every drawing, tooltip and scissor call here has an empty body, so nothing is ever added to
 * guiRenderState, unlike the game, where these calls add elements to the render state.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final net.minecraft.client.renderer.state.gui.GuiRenderState guiRenderState = new net.minecraft.client.renderer.state.gui.GuiRenderState();
    public final ScissorStack scissorStack = new ScissorStack();

    /** The clip rectangles pushed while drawing; none here. */
    public static class ScissorStack {
        /**
         * This always gives null, even between enableScissor and disableScissor, because those
         * calls push nothing here; the game gives the innermost clip rectangle while one is
         * pushed.
         */
        public net.minecraft.client.gui.navigation.ScreenRectangle peek() {
            return null;
        }
    }

    public void tooltip(Font font, List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> components, int x, int y, net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner positioner, Identifier background, boolean focused) {
    }

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void item(LivingEntity entity, ItemStack stack, int x, int y, int seed) {
    }

    public void item(ItemStack stack, int x, int y, int seed) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    /** Draws the count text (the stack's count when null and above 1). */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String text) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    }
}
