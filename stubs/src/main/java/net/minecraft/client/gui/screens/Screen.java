// Stand-in for Minecraft's Screen (host program, not rebuilt): a screen's size, title and lifecycle.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    /** The first child under the mouse that takes the click. */
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return false;
    }

    /** The host calls this each tick while the screen is open. */
    public void tick() {
    }

    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
    }

    /** A screen drawn over the game, as an in-game menu. */
    public boolean isInGameUi() {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** As in the game, a window resize takes the new size and calls repositionElements. */
    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    /** As in the game, by default the widgets are cleared and init runs again. */
    protected void repositionElements() {
        children.clear();
        init();
    }

    /** Draws the widgets; the stand-in widgets draw nothing themselves. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    protected void init() {
    }

    public void added() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
