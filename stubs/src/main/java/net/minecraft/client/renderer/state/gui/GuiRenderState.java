// Stand-in for Minecraft's GuiRenderState (host program, not rebuilt): the GUI elements queued this frame.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
    public final List<GuiElementRenderState> elements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    public void reset() {
        elements.clear();
    }
}
