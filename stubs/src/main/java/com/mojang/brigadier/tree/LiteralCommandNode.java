// Stand-in for Mojang's Brigadier LiteralCommandNode (library not served here): a fixed word of a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String remaining = reader.getRemaining();
        if (!remaining.startsWith(literal) || remaining.length() > literal.length() && remaining.charAt(literal.length()) != ' ') {
            // A mismatch returns false, where Brigadier's literal node throws a literal-incorrect
            // syntax error.
            return false;
        }
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
