// Stand-in for Minecraft's DynamicTexture (renderer, not rebuilt): a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public final Supplier<String> label;
    public final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }
}
