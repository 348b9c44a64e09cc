// Stand-in for Minecraft's DataComponentMap (host program, not rebuilt): an item's components by key.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataComponentMap {
    protected final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }
}
