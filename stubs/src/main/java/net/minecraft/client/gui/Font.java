// Stand-in for Minecraft's Font (host program, not rebuilt): a fixed-width font that draws nothing.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return ChatFormatting.stripFormatting(text).length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
