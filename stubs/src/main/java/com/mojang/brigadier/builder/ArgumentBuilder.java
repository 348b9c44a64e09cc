// Stand-in for Mojang's Brigadier ArgumentBuilder (library not served here): collects a node's children and command, then builds it.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Brigadier's requires, redirect and fork are absent, so nodes have no requirement or
     * redirect.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    protected <N extends CommandNode<S>> N withChildren(N node) {
        arguments.forEach(node::addChild);
        return node;
    }
}
