// Stand-in for Minecraft's NbtAccounter (host program, not rebuilt): the read-size limit, here none.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
