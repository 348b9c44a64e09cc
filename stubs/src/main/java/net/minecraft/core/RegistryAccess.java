// Stand-in for Minecraft's RegistryAccess (host program, not rebuilt): the level's registries, here the built-in ones.
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
}
