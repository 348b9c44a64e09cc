/*
 * Base for Brigadier client commands. A subclass names its root literal, supplies the root's
 * handler and optionally child nodes, and register assembles them into one tree on the given
 * dispatcher. The protected helpers wrap the Fabric client builders, so subclasses create nodes
 * typed with the client command source.
 */
package pers.XiaoShadiao.skydiao.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

/**
 * 客户端指令的基类: 根指令getCommandName()本身执行executeCommand, getArgs()是它的子指令.
 */
public abstract class BaseRootRunnableCommand {
    protected static final Minecraft mc = Minecraft.getInstance();

    public abstract String getCommandName();

    /**
     * With the default empty list, the root alone is registered.
     */
    public List<ArgumentBuilder<FabricClientCommandSource, ?>> getArgs() {
        return List.of();
    }

    public abstract int executeCommand(CommandContext<FabricClientCommandSource> context);

    protected LiteralArgumentBuilder<FabricClientCommandSource> getArgConstantInstance(String literal) {
        return ClientCommandManager.literal(literal);
    }

    protected <T> RequiredArgumentBuilder<FabricClientCommandSource, T> getArgInstance(String name, ArgumentType<T> type) {
        return ClientCommandManager.argument(name, type);
    }

    public void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // The root itself runs executeCommand, so typing just the name is valid input. Each child
        // from getArgs is attached with then, in list order, before the tree goes to the
        // dispatcher.
        LiteralArgumentBuilder<FabricClientCommandSource> root = getArgConstantInstance(getCommandName()).executes(this::executeCommand);
        getArgs().forEach(root::then);
        dispatcher.register(root);
    }
}
