// Stand-in for Mojang's Brigadier CommandSyntaxException (library not served here): a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        this(message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
    }
}
