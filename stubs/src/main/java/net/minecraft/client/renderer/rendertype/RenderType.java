// Stand-in for Minecraft's RenderType (host program, not rebuilt): how submitted geometry is drawn.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    public final String name;
    public final boolean lines;
    public final boolean depthTest;

    protected RenderType(String name, boolean lines, boolean depthTest) {
        this.name = name;
        this.lines = lines;
        this.depthTest = depthTest;
    }

    public static RenderType create(String name, boolean lines, boolean depthTest) {
        return new RenderType(name, lines, depthTest);
    }

    public void close() {
    }
}
