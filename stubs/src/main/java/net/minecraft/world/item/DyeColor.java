// Stand-in for Minecraft's DyeColor (host program, not rebuilt): the dye colours this project names.
package net.minecraft.world.item;

public enum DyeColor {
    ORANGE(0xFF8000), RED(0xFF0000);

    private final int textureDiffuseColor;

    DyeColor(int textureDiffuseColor) {
        this.textureDiffuseColor = textureDiffuseColor;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }
}
