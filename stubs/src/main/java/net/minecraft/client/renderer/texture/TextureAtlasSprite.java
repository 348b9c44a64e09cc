// Stand-in for Minecraft's TextureAtlasSprite (host program, not rebuilt): the type only.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
