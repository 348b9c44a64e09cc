// Stand-in for Minecraft's HolderLookup (host program, not rebuilt): only what this project calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
