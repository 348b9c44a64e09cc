// Stand-in for Minecraft's OptionInstance (host program, not rebuilt): one video/game option and its value.
package net.minecraft.client;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values, Codec<T> codec, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any value unchecked and never calls onValueUpdate, unlike Minecraft's set.
     */
    public void set(T value) {
        this.value = value;
    }

    public interface TooltipSupplier<T> {
    }

    public interface CaptionBasedToString<T> {
    }

    public interface ValueSet<T> {
    }
}
