/*
 * Root /skydiao command whose children come from a static list that other code fills through
 * addSubCommand; the bare command only reports an error.
 */
package pers.XiaoShadiao.skydiao.commands;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/**
 * /skydiao 根指令, 各功能用addSubCommand加入自己的子指令.
 */
public class SkydiaoCommand extends BaseRootRunnableCommand {
    /**
     * Static, so every instance shares it. It is read only when register runs, so entries added
     * afterwards are missing from a tree that has already been registered.
     */
    private static final List<ArgumentBuilder<FabricClientCommandSource, ?>> SUB_COMMANDS = new ArrayList<>();

    public static void addSubCommand(ArgumentBuilder<FabricClientCommandSource, ?> subCommand) {
        SUB_COMMANDS.add(subCommand);
    }

    @Override
    public String getCommandName() {
        return "skydiao";
    }

    @Override
    public List<ArgumentBuilder<FabricClientCommandSource, ?>> getArgs() {
        return SUB_COMMANDS;
    }

    @Override
    public int executeCommand(CommandContext<FabricClientCommandSource> context) {
        context.getSource().sendError(Component.literal("§a[小沙雕] §c请输入子指令"));
        // Returns 0 after sendError, so the bare command counts as having done nothing.
        return 0;
    }
}
