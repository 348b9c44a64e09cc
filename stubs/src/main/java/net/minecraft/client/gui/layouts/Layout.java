// Stand-in for Minecraft's Layout (host program, not rebuilt): a layout element that places its children.
package net.minecraft.client.gui.layouts;

public interface Layout extends LayoutElement {
    void arrangeElements();
}
