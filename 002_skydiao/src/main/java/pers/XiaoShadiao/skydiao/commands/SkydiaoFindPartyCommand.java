/*
 * Defines the party-finder client command with four subcommands. Setup opens the party setup
 * screen. Find uses executeCommand to open the party list. Join opens the party list for a typed
 * player name. Broadcast sends the player's own party data as JSON in an IRC chat packet. Each
 * screen change goes through mc.schedule, so the screen is set afterwards and not during the
 * command callback itself. Every branch returns 0 whatever happens.
 */
package pers.XiaoShadiao.skydiao.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.irc.XSDIRCConfig;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;
import pers.XiaoShadiao.skydiao.screen.partyfinder.PartyListScreen;
import pers.XiaoShadiao.skydiao.screen.partyfinder.SetupPartyScreen;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

/**
 * 小沙雕查找队伍的指令
 */
public class SkydiaoFindPartyCommand extends BaseRootRunnableCommand {
    @Override
    public String getCommandName() {
        return "skydiaofindparty";
    }

    @Override
    public List<ArgumentBuilder<FabricClientCommandSource, ?>> getArgs() {
        return List.of(
                getArgConstantInstance("setup")
                        .executes((context) -> {
                            // The screen is queued, not set at once, so this lambda returns 0
                            // before the setup screen appears.
                            mc.schedule(() -> {
                                mc.gui.setScreen(new SetupPartyScreen());
                            });
                            return 0;
                        })
                ,
                getArgConstantInstance("find")
                        .executes(this::executeCommand)
                ,
                getArgConstantInstance("broadcast")
                        .executes((context) -> {
                            // Broadcasting needs the party to be public and not full. Each failed
                            // check sends a red error line, and no packet is built.
                            if (!PartyFinderManager.isPublic) {
                                context.getSource().sendError(Component.literal("§a[小沙雕] §c队伍当前未公开, 不能进行广播, 请使用§6/skydiaofp§c设置并公开队伍"));
                            } else if (PartyFinderManager.selfPartyData.isPartyFull()) {
                                context.getSource().sendError(Component.literal("§a[小沙雕] §c队伍已满, 不能进行广播"));
                            } else {
                                ChatPacket chatPacket = new ChatPacket();
                                // The packet body is the JSON text of selfPartyData, typed
                                // find_party_broadcast instead of being plain chat.
                                chatPacket.message = PartyFinderManager.selfPartyData.toJson().toString();
                                chatPacket.packetType = "find_party_broadcast";
                                chatPacket.initSender();
                                XSDIRCConfig.IRC.trySendOrWarning(chatPacket, true);
                            }
                            return 0;
                        })
                ,
                getArgConstantInstance("join").then(
                        getArgInstance("playerName", StringArgumentType.string())
                                .executes((context) -> {
                                    // StringArgumentType.string() accepts a single word or a
                                    // quoted string, so a name with spaces must be quoted.
                                    String playerName = context.getArgument("playerName", String.class);
                                    mc.schedule(() -> {
                                        // Unlike the other branches, this one passes the typed
                                        // name to PartyListScreen and uses setScreenAndShow
                                        // instead of gui.setScreen.
                                        mc.setScreenAndShow(new PartyListScreen(playerName));
                                    });
                                    return 0;
                                })
                )
        );
    }

    /**
     * Shared by the find subcommand. It opens PartyListScreen through its no-argument constructor,
     * again deferred with mc.schedule.
     */
    @Override
    public int executeCommand(CommandContext<FabricClientCommandSource> context) {
        mc.schedule(() -> {
            mc.gui.setScreen(new PartyListScreen());
        });
        return 0;
    }

}
