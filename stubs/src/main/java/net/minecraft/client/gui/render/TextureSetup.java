// Stand-in for Minecraft's TextureSetup (host program, not rebuilt): the textures a GUI element samples.
package net.minecraft.client.gui.render;

public class TextureSetup {
    private static final TextureSetup NONE = new TextureSetup();

    public static TextureSetup noTexture() {
        return NONE;
    }
}
