// Stand-in for Minecraft's GuiRenderer (host program, not rebuilt): the GUI draw list; draws nothing.
package net.minecraft.client.gui.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public class GuiRenderer {
    private final StagedVertexBuffer vertexBuffer = new StagedVertexBuffer();
    private final List<Object> draws = new ArrayList<>();
    private final GuiRenderState renderState = new GuiRenderState();
    private int firstDrawIndexAfterBlur;
    private final GuiItemAtlas itemAtlas = new GuiItemAtlas();
}
