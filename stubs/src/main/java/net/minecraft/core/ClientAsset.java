// Stand-in for Minecraft's ClientAsset (host program, not rebuilt): a texture named by its identifier.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record ResourceTexture(Identifier id) implements ClientAsset {
    }
}
