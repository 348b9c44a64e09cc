// Stand-in for Minecraft's PlayerTabOverlay (host program, not rebuilt): the player list; draws nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class PlayerTabOverlay {
    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth) {
    }
}
