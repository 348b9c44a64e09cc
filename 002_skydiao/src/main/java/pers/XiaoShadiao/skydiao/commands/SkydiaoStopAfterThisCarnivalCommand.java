/*
 * Client command /skydiaostopafterthiscarnival. It sets the shared ICarnival.stopAfterThis flag
 * and confirms in chat, and it takes no arguments because getArgs is not overridden.
 */
package pers.XiaoShadiao.skydiao.commands;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.eventbuslistener.macro.carnival.ICarnival;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 本轮嘉年华结束后停止
 */
public class SkydiaoStopAfterThisCarnivalCommand extends BaseRootRunnableCommand {
    @Override
    public String getCommandName() {
        return "skydiaostopafterthiscarnival";
    }

    @Override
    public int executeCommand(CommandContext<FabricClientCommandSource> context) {
        ICarnival.stopAfterThis.setTrue();
        ToolList.printChatMessage(Component.literal("§a[小沙雕] 本轮嘉年华结束后将停止"));
        // Only the flag is set here; acting on it is left to whatever reads
        // ICarnival.stopAfterThis.
        return 0;
    }
}
