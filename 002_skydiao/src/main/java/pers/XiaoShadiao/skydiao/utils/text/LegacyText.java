/*
 * Turns text containing § codes into a chain of literal components, one for each run of text
 * between recognised codes. parse walks the string and flushes the pending text with the current
 * style whenever it meets a known code. It then lets apply work out the next style. Colour and
 * reset codes start again from an empty style, while format codes add to the current one. Every
 * style keeps italic explicitly off unless §o turns it on.
 */
package pers.XiaoShadiao.skydiao.utils.text;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Converts Minecraft's section-sign formatting codes into styled components. */
public final class LegacyText {
    /**
     * Keys are lowercase; parse lowercases the code character before lookup, so §A matches as
     * well.
     */
    private static final Map<Character, ChatFormatting> CODES = new HashMap<>();

    static {
        CODES.put('0', ChatFormatting.BLACK);         CODES.put('1', ChatFormatting.DARK_BLUE);
        CODES.put('2', ChatFormatting.DARK_GREEN);    CODES.put('3', ChatFormatting.DARK_AQUA);
        CODES.put('4', ChatFormatting.DARK_RED);      CODES.put('5', ChatFormatting.DARK_PURPLE);
        CODES.put('6', ChatFormatting.GOLD);          CODES.put('7', ChatFormatting.GRAY);
        CODES.put('8', ChatFormatting.DARK_GRAY);     CODES.put('9', ChatFormatting.BLUE);
        CODES.put('a', ChatFormatting.GREEN);         CODES.put('b', ChatFormatting.AQUA);
        CODES.put('c', ChatFormatting.RED);           CODES.put('d', ChatFormatting.LIGHT_PURPLE);
        CODES.put('e', ChatFormatting.YELLOW);        CODES.put('f', ChatFormatting.WHITE);
        CODES.put('k', ChatFormatting.OBFUSCATED);    CODES.put('l', ChatFormatting.BOLD);
        CODES.put('m', ChatFormatting.STRIKETHROUGH); CODES.put('n', ChatFormatting.UNDERLINE);
        CODES.put('o', ChatFormatting.ITALIC);        CODES.put('r', ChatFormatting.RESET);
    }

    private LegacyText() {}

    public static Component parse(String text) {
        if (text == null || text.isEmpty()) return Component.empty();

        MutableComponent result = Component.empty();
        // Italic is set to false explicitly rather than left unset, and apply does the same on
        // every colour or reset.
        Style style = Style.EMPTY.withItalic(false);
        int start = 0;

        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            // A § as the last character, or one followed by an unknown code, stays in the current
            // run as ordinary text.
            if (current != '§' || i + 1 >= text.length()) continue;

            char code = Character.toLowerCase(text.charAt(i + 1));
            ChatFormatting formatting = CODES.get(code);
            if (formatting == null) continue;

            // Text before the code is flushed with the old style before the style changes.
            if (i > start) append(result, text.substring(start, i), style);
            style = apply(style, code, formatting);
            // Skips the code character so the next run begins after it, e.g. "§aHi§lX" yields "Hi"
            // in green and "X" in green bold.
            i++;
            start = i + 1;
        }

        // Flushes trailing text after the last code, or the whole string if no code matched.
        if (start < text.length()) append(result, text.substring(start), style);
        return result;
    }

    private static Style apply(Style style, char code, ChatFormatting formatting) {
        if (code == 'r') return Style.EMPTY.withItalic(false);
        // A colour drops earlier formats, so "§l§aX" gives plain green X, while "§a§lX" gives bold
        // green.
        if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
            return Style.EMPTY.withItalic(false).withColor(formatting);
        }
        return switch (code) {
            case 'k' -> style.withObfuscated(true);
            case 'l' -> style.withBold(true);
            case 'm' -> style.withStrikethrough(true);
            case 'n' -> style.withUnderlined(true);
            case 'o' -> style.withItalic(true);
            default -> style;
        };
    }

    private static void append(MutableComponent result, String text, Style style) {
        // Empty pieces are skipped, so no blank components are added.
        if (!text.isEmpty()) result.append(Component.literal(text).withStyle(style));
    }
}
