// Stand-in for Minecraft's RegistryOps (host program, not rebuilt): a data format with the registries to look ids up in.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    public final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate);
    }
}
