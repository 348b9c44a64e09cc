// Stand-in for Mojang's Brigadier CommandDispatcher (library not served here): keeps the command tree, parses a line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Input without the leading '/': runs the command of the deepest node the whole line reaches.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = find(root, reader, new HashMap<>());
        if (match.node().getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return match.node().getCommand().run(new CommandContext<>(source, input, match.arguments()));
    }

    private Match<S> find(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            return new Match<>(node, arguments);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw reader.error("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        // Fixed words are tried before arguments.
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (child.parse(reader, childArguments)) {
                    // The first child that parses wins: if its subtree then fails, later siblings
                    // are not tried, whereas Brigadier parses each relevant child and keeps the
                    // best result.
                    return find(child, reader, childArguments);
                }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }
}
