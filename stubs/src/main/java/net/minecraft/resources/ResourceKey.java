// Stand-in for Minecraft's ResourceKey (host program, not rebuilt): a registry name and a location, equal by value.
package net.minecraft.resources;

import java.util.Objects;

public class ResourceKey<T> {
    private final String registry;
    private final String location;

    protected ResourceKey(String registry, String location) {
        this.registry = registry;
        this.location = location;
    }

    /**
     * Keys with equal parts are distinct objects here, where Minecraft interns them as one.
     */
    public static <T> ResourceKey<T> create(String registry, String location) {
        return new ResourceKey<>(registry, location);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> key && registry.equals(key.registry) && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
