// Stand-in for Minecraft's MutableComponent (host program, not rebuilt): keeps its text, style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** A translatable text shows its key and arguments: the stand-in host loads no language. */
    public String getContentsString() {
        if (key == null) return text;
        StringBuilder sb = new StringBuilder(key);
        for (Object arg : args) sb.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        return sb.toString();
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(Component component) {
        siblings.add(component);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        return withStyle(change.apply(getStyle()));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent withColor(int color) {
        this.style = style.withColor(color);
        return this;
    }

    @Override
    public String toString() {
        // Gives the plain text here, where Minecraft's toString shows contents, style and
        // siblings.
        return getString();
    }

    @Override
    public boolean equals(Object o) {
        // Equal by the joined text, style and arguments, so literal("ab") equals
        // literal("a").append("b") here, where Minecraft compares contents, style and siblings
        // apart.
        return o instanceof MutableComponent m && getString().equals(m.getString()) && style.equals(m.style) && Arrays.equals(args, m.args);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }
}
