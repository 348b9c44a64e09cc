// Stand-in for Mojang's Brigadier StringArgumentType (library not served here): a word or quoted phrase, or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * Brigadier's word() for a single unquoted word is absent from this stub.
     */
    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (!greedy) {
            return reader.readString();
        }
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
