// Stand-in for Minecraft's NbtOps (host program, not rebuilt): codecs write NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
}
