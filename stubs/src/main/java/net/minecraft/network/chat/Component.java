// Stand-in for Minecraft's Component (host program, not rebuilt): only what this project calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public interface Component extends FormattedText {
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The object (e.g. a player head) stands in the line; as a string it reads as its description. */
    static MutableComponent object(ObjectInfo info) {
        return literal(info.description());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
