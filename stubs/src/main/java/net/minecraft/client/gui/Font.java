// Stand-in for Minecraft's Font (host program, not rebuilt): a fixed-width font that draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return ChatFormatting.stripFormatting(text).length() * 6;
    }

    public int width(net.minecraft.network.chat.FormattedText text) {
        return width(text.getString());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Breaks the text into lines no wider than maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (char c : text.getString().toCharArray()) {
            if (c == '\n' || width(line.toString() + c) > maxWidth) {
                lines.add(FormattedCharSequence.forward(line.toString()));
                line.setLength(0);
                if (c == '\n') continue;
            }
            line.append(c);
        }
        lines.add(FormattedCharSequence.forward(line.toString()));
        return lines;
    }
}
