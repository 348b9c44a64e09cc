// Stand-in for Minecraft's GuiGraphicsExtractor (host program, not rebuilt): GUI drawing calls, which draw nothing.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
