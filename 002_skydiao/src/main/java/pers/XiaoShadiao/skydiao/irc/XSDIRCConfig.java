/*
 * Supplies the IRC chat client with this mod's settings, callbacks and packet handling. The single
 * INSTANCE is handed to the ChatClientManager stored in IRC, which then calls the getters here:
 * flags read live from ConfigManager, lambdas for auth, init, close and mentions, and consumers
 * for player-list and extra packets. Extra packets are routed by packetType in handleExtraPacket
 * to skin-model adapters, listeners, music sharing and a party-finder exchange whose replies go
 * back out through IRC. Party-finder state lives in PartyFinderManager and is both read and
 * changed here.
 */
package pers.XiaoShadiao.skydiao.irc;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringUtil;

import pers.XiaoShadiao.skydiao.SkyDiaoModClient;
import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.ICustomSkinModelLoader;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatClientManager;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.IIRCConfig;
import pers.XiaoShadiao.skydiao.screen.partyfinder.PartyListScreen;
import pers.XiaoShadiao.skydiao.utils.OnlinePlayerList;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.i18n.CrowdinI18nManager;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;
import pers.XiaoShadiao.skydiao.utils.musicplayer.MusicInfo;
import pers.XiaoShadiao.skydiao.utils.musicplayer.MusicListManager;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderData;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

public class XSDIRCConfig implements IIRCConfig {
    /**
     * Must stay above IRC: static fields initialise in textual order, so swapping the two would
     * pass null to the ChatClientManager constructor.
     */
    public static final XSDIRCConfig INSTANCE = new XSDIRCConfig();
    /**
     * Shared client that handleExtraPacket also uses to send party-finder replies.
     */
    public static final ChatClientManager IRC = new ChatClientManager(INSTANCE);

    @Override
    public String getClientNameAndVersion() {
        return "hhskb " + SkyDiaoModClient.VERSION;
    }

    @Override
    public Consumer<UUID> getAuthConsumer() {
        // Only a session of type XSDSafeSession gets a token check, and join() makes the calling
        // thread wait until that check finishes; any other session type makes this a no-op.
        return uuid -> {
            if (ToolList.mc.getUser() instanceof XSDSafeSession xdSafeSession){
                xdSafeSession.checkTokenVaild(uuid).join();
            }
        };
    }

    @Override
    public Runnable getOnInit() {
        return () -> {
            ToolList.getInstance().updatePartyInfo();
            // Adapters that report no YSM support are skipped, so only YSM-capable loaders resend
            // their switch packet.
            for (ICustomSkinModelLoader modelLoaderAdapter : AbstractListener.modelLoaderAdapters) {
                if (modelLoaderAdapter.isSupportYSM()) modelLoaderAdapter.resendSwitchPacket();
            }
        };
    }

    @Override
    public Consumer<ChatPacket> getExtraPacketConsumer() {
        return this::handleExtraPacket;
    }

    @Override
    public Consumer<Throwable> getOnClose() {
        // The cause is not inspected: every close empties the online player list.
        return e -> OnlinePlayerList.clearPlayers();
    }

    @Override
    public IHypixelOnlineInfo getHypixelOnlineInfo() {
        return StatusManager.get();
    }

    @Override
    public boolean enableSpecialLog() {
        return ToolList.getInstance().isXiaoShadiao();
    }

    @Override
    public boolean showHeadIcon() {
        return ConfigManager.enableircheadicon.getValue();
    }

    @Override
    public boolean isPlayerBlocked(String playerName) {
        // The config value is a space-separated list; blank pieces from repeated spaces are
        // dropped and names compare ignoring case. Example: "Alice  bob" splits into Alice, a
        // blank piece and bob; the blank one is filtered out and "BOB" matches bob.
        return Arrays.stream(ConfigManager.ircBlockPlayers.getValue().split(" "))
                .filter(str -> !str.isBlank())
                .anyMatch(s -> s.equalsIgnoreCase(playerName));
    }

    @Override
    public boolean enableCommandTip() {
        return ConfigManager.enablexsdccommandtip.getValue();
    }

    @Override
    public boolean enableJoinTip() {
        return ConfigManager.enableircjointip.getValue();
    }

    @Override
    public boolean enableAFKTip() {
        return ConfigManager.enableircafktip.getValue();
    }

    @Override
    public boolean enableMacroCheckTip() {
        return ConfigManager.enableircmacrochecktip.getValue();
    }

    @Override
    public Function<String, String> getTranslator() {
        // The same method reference serves both translator getters; which translate signature it
        // binds to is chosen by the target functional type.
        return CrowdinI18nManager::translate;
    }

    @Override
    public BiFunction<String, String[], String> getTranslatorWithArgs() {
        return CrowdinI18nManager::translate;
    }

    @Override
    public Consumer<ChatPacket> getPlayerListConsumer() {
        return chatPacket ->
        {
            // Packet types other than join, leave and get_players pass through this switch without
            // effect.
            switch (chatPacket.packetType)
            {
                case "join" -> {
                    // Join packets flagged offline add no entry.
                    if (!chatPacket.isOffline()) OnlinePlayerList.addPlayer(chatPacket.sender, chatPacket.senderUUID, chatPacket.message);
                }
                // Removal is keyed by UUID, not by name.
                case "leave" -> OnlinePlayerList.removePlayerByUUID(chatPacket.senderUUID);
                case "get_players" -> OnlinePlayerList.readFromPacket(chatPacket);
            }
        };
    }

    @Override
    public Runnable getMentionNotifier() {
        return () -> ToolList.getInstance().playSound(SoundEvents.EXPERIENCE_ORB_PICKUP);
    }

    @Override
    public boolean isAFK() {
        return AbstractListener.basicListener.isAFK();
    }

    private void handleExtraPacket(ChatPacket chatPacket)
    {
        // Unknown packet types match no case and are ignored.
        switch (chatPacket.packetType) {
            case "ysm" -> {
                for (ICustomSkinModelLoader modelLoaderAdapter : AbstractListener.modelLoaderAdapters) {
                    if (modelLoaderAdapter.isSupportYSM()) modelLoaderAdapter.handleIRCPacket(chatPacket);
                }
            }
            case "glacite_mineshaft_share" -> {
                AbstractListener.mineshaftShareListener.onIRCMineshaftSharePacket(chatPacket);
            }
            case "slayer_together" -> {
                AbstractListener.slayerTogetherListener.onSlayerTogetherPacket(chatPacket);
            }
            case "hyp_party" -> {
                ToolList.getInstance().updatePartyInfo();
            }
            case "sharemusic" -> {
                // The message is a MusicInfo as JSON; it is stored under a temporary id that the
                // listen command below refers back to.
                MusicInfo musicInfo = MusicListManager.jsonToMI(JsonParser.parseString(chatPacket.message).getAsJsonObject());
                int shareid = MusicListManager.storeTempSharingMusic(musicInfo);
                MutableComponent shareLine = Component.literal("§a[XSDChat] ");
                shareLine.append(chatPacket.getDisplayPlayerName(true, "§d"));
                shareLine.append(" §a分享了音乐 §6" + musicInfo.name + " - " + musicInfo.singer);
                MutableComponent listenLine = Component.literal("§a[XSDChat] §e点击这里§a可以收听!");
                // Both printed lines share this one style, so clicking either runs the listen
                // command with this shareid, and hovering shows that command.
                Style clickStyle = Style.EMPTY.withClickEvent(new ClickEvent.RunCommand("/skydiao listensharemusic " + shareid))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("/skydiao listensharemusic " + shareid)));
                ToolList.printChatMessage(shareLine.withStyle(clickStyle));
                ToolList.printChatMessage(listenLine.withStyle(clickStyle));
            }
            case "find_party_check_list" -> {
                // Replies only when the own party is public and a status is known; otherwise the
                // query gets no answer.
                if (PartyFinderManager.isPublic && StatusManager.get().hasStatus())
                {
                    // A clone is edited so the requestKey from the query is echoed back without
                    // being written into selfPartyData.
                    PartyFinderData partyFinderData = PartyFinderManager.selfPartyData.clone();
                    partyFinderData.requestKey = chatPacket.message;
                    ChatPacket packet = new ChatPacket();
                    packet.packetType = "find_party_check_callbackinfo";
                    packet.message = partyFinderData.toJson().toString();
                    packet.initSender();
                    IRC.trySendOrWarning(packet, true);
                }
            }
            case "find_party_check_callbackinfo" -> {
                // Results are kept only while a PartyListScreen is open; otherwise they are
                // dropped.
                PartyFinderData partyFinderData = PartyFinderData.fromJson(JsonParser.parseString(chatPacket.message).getAsJsonObject());
                if (ToolList.mc.gui.screen() instanceof PartyListScreen partyListScreen) partyListScreen.addData(partyFinderData);
            }
            case "find_party_let_me_in" -> {
                // The message names the leader being asked. Every check must pass: this user is
                // that leader, the sender is a valid player name, a status is known, the party is
                // public and not full, and the sender is not already listed.
                if (ToolList.mc.getUser().getName().equalsIgnoreCase(chatPacket.message)
                && chatPacket.sender != null
                && StringUtil.isValidPlayerName(chatPacket.sender)
                && StatusManager.get().hasStatus()
                && PartyFinderManager.isPublic
                && !PartyFinderManager.selfPartyData.isPartyFull()
                && !PartyFinderManager.selfPartyData.players.contains(chatPacket.sender))
                {
                    ToolList.printChatMessage(Component.literal("§a[小沙雕] §e" + chatPacket.sender + "§a请求加入你的队伍!"));
                    // Invites in game, then tells the requester over IRC, through
                    // find_party_please_join, to join.
                    ToolList.sendChatMessage("/p invite " + chatPacket.sender);
                    ChatPacket packet = new ChatPacket();
                    packet.packetType = "find_party_please_join";
                    packet.message = chatPacket.sender;
                    packet.initSender();
                    IRC.trySendOrWarning(packet, true);
                    // Recording the sender locally makes the contains check above reject repeat
                    // requests from the same player.
                    PartyFinderManager.selfPartyData.players.add(chatPacket.sender);
                    //等待一段时间再更新派对状态
                    try {
                        // Blocks the thread running this handler for two seconds; an interrupt
                        // only shortens the wait, and the refresh below still runs.
                        Thread.sleep(2000);
                    } catch (InterruptedException ignored) {
                    }
                    ToolList.getInstance().updatePartyInfo();
                }
            }
            case "find_party_please_join" -> {
                // Acts only when this user is the one named and the sending leader has a valid
                // player name.
                if (ToolList.mc.getUser().getName().equalsIgnoreCase(chatPacket.message)
                && chatPacket.sender != null
                && StringUtil.isValidPlayerName(chatPacket.sender)) {
                    // Leaves any current party, waits one second, then joins the leader who sent
                    // the packet.
                    ToolList.addThreadedTask(() -> {
                        ToolList.sendChatMessage("/p leave");
                        Thread.sleep(1000);
                        ToolList.sendChatMessage("/p join " + chatPacket.sender);
                        return null;
                    });
                }
            }
            case "find_party_broadcast" -> {
                // Turns another player's party JSON into a clickable chat advert.
                PartyFinderData partyFinderData = PartyFinderData.fromJson(JsonParser.parseString(chatPacket.message).getAsJsonObject());
                MutableComponent msg = Component.literal("§a[小沙雕] §e" + chatPacket.sender + "§a的§r").append(Component.literal(partyFinderData.partyType.displayName).withColor(partyFinderData.partyType.color.getRGB())).append("§a队伍[");
                Iterator<PartyFinderData.SubType> iterator = partyFinderData.getOrderedPartySubTypes().iterator();
                // Commas go only between subtypes: A, B and C give "A, B, C" with no trailing
                // separator, because the comma is added only while hasNext is true.
                while (iterator.hasNext())
                {
                    PartyFinderData.SubType subType = iterator.next();
                    msg.append(Component.literal(subType.displayName).withColor(subType.color.getRGB()));
                    if (iterator.hasNext()) msg.append(Component.literal("§r, "));
                }
                msg.append("§a]可以加入, 当前人数(" + partyFinderData.players.size() + "/" + partyFinderData.maxPlayers + "), 使用§e/skydiaofp join " + partyFinderData.leaderPlayerName + "§a加入队伍!");
                // Hover shows the party description; clicking only fills the chat box with the
                // join command for the leader, it does not run it.
                msg.withStyle(Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(Component.literal("队伍备注: " + partyFinderData.description + "\n\n§e点击快速填充指令")))
                        .withClickEvent(new ClickEvent.SuggestCommand("/skydiaofp join " + partyFinderData.leaderPlayerName)));
                ToolList.printChatMessage(msg);
            }
        }
    }
}
