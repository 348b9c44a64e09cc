/*
 * Rebuilds the player's current party. The command gathers the other members and drops any names
 * given as excluded. It then disbands the party through chat and re-invites the rest in batches of
 * five, one second apart. All of this runs in a task given to ToolList.addThreadedTask, and the
 * Thread.sleep pauses happen inside it.
 */
package pers.XiaoShadiao.skydiao.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.util.Util;

import pers.XiaoShadiao.skydiao.utils.PartyManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class SkydiaoRepartyCommand extends BaseRootRunnableCommand {
    @Override
    public String getCommandName() {
        return "skydiaoreparty";
    }

    @Override
    public List<ArgumentBuilder<FabricClientCommandSource, ?>> getArgs() {
        // A greedy string takes the rest of the line, so several space-separated names can be
        // excluded at once.
        return List.of(
                getArgInstance("excludePlayers", StringArgumentType.greedyString())
                        .executes(this::executeCommand)

        );
    }

    @Override
    public int executeCommand(CommandContext<FabricClientCommandSource> context) {
        // Outside a party the command does nothing and still returns 0.
        if (PartyManager.isInParty()) {
            ToolList.addThreadedTask(() -> {
                //获取要排除的玩家
                List<String> excludePlayers = Util.make(() -> {
                    // With no argument, getString throws, and the catch turns that into an empty
                    // exclusion list. Exclusion matching is case-sensitive, unlike the own-name
                    // check below.
                    try {
                        return List.of(StringArgumentType.getString(context, "excludePlayers").split(" "));
                    } catch (Exception e) {
                        return List.of();
                    }
                });
                //生成要邀请人的列表
                List<String> playerNames = PartyManager.getPartyMembers().stream()
                        .map(PartyManager.Member::name)
                        .filter(name -> !excludePlayers.contains(name))
                        .filter(name -> !name.equalsIgnoreCase(mc.getUser().getName()))
                        .toList();
                //解散队伍
                ToolList.sendChatMessage("/p disband");
                //每组5个人进行邀请
                for (int i = 0, step = 5; i < playerNames.size(); i += step) {
                    //每次邀请前等待1秒
                    Thread.sleep(1000L);
                    // Example: 12 names give the slices 0–5, 5–10 and 10–12. Each slice waits one
                    // second first, including the first one after the disband.
                    List<String> subList = playerNames.subList(i, Math.min(i + step, playerNames.size()));
                    ToolList.sendChatMessage("/p invite " + String.join(" ", subList));
                }
                // The task returns a value and may throw, so Thread.sleep needs no try block; null
                // is its result.
                return null;
            });
        }
        return 0;
    }
}
