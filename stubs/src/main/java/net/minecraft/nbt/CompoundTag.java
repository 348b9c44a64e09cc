// Stand-in for Minecraft's CompoundTag (host program, not rebuilt): named values, nested tags included.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Only a value put by putBoolean counts here, where Minecraft reads any numeric tag, so
     * putInt(key, 1) gives true there.
     */
    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    public void put(String key, CompoundTag tag) {
        values.put(key, tag);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    /**
     * Gives null for string, int and boolean values, which are stored plain here, where Minecraft
     * returns them as tags.
     */
    public Tag get(String key) {
        return values.get(key) instanceof Tag tag ? tag : null;
    }

    /** The stored value as it is (String, Integer, Boolean or CompoundTag). */
    public Object getRaw(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }
}
