// Stand-in for Minecraft's DataComponentType (host program, not rebuilt): the key of one item data component.
package net.minecraft.core.component;

public class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
