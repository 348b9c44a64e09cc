// Stand-in for Minecraft's LayoutSettings (host program, not rebuilt): how a layout aligns its children.
package net.minecraft.client.gui.layouts;

public class LayoutSettings {
    boolean centerHorizontally;

    public LayoutSettings alignHorizontallyCenter() {
        centerHorizontally = true;
        return this;
    }
}
