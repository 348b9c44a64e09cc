// Stand-in for Minecraft's Tag (host program, not rebuilt): a node of NBT data.
package net.minecraft.nbt;

public interface Tag {
}
