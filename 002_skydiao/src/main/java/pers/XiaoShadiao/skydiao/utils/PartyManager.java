/*
 * Keeps a static list of party member names built from chat. Header, leave and disband messages
 * clear the list, and leader, moderator and member lines append the names they carry. Every access
 * locks on the class, so the getters and the chat handler never overlap.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;

/**
 * Hypixel的组队信息, 从/p list的回复和组队消息中读取.
 */
public class PartyManager extends AbstractListener {
    private static final List<Member> members = new ArrayList<>();

    public record Member(String name) {
    }

    public static synchronized boolean isInParty() {
        return !members.isEmpty();
    }

    public static synchronized Collection<Member> getPartyMembers() {
        // A snapshot copy, so callers can iterate while new chat lines arrive.
        return List.copyOf(members);
    }

    @Override
    public String getListenerName() {
        return "PartyManager";
    }

    @Override
    public void registerListeners() {
        ClientReceiveMessageEvents.GAME.register(this::onChat);
    }

    private void onChat(Component message, boolean overlay) {
        // Action bar messages are skipped.
        if (overlay) return;
        String line = ToolList.getInstance().deleteColorCode(message.getString()).trim();
        synchronized (PartyManager.class) {
            // The "Party Members (" header opens a /p list reply, so clearing here lets the lines
            // that follow rebuild the list.
            if (line.startsWith("Party Members (") || line.equals("You are not currently in a party.")
                    || line.equals("You left the party.") || line.contains("disbanded the party")
                    || line.startsWith("The party was disbanded")) {
                members.clear();
            }
            for (String prefix : new String[]{"Party Leader: ", "Party Moderators: ", "Party Members: "}) {
                // That example gives Carol and Dave: rank tags are stripped, names trimmed, and
                // the empty piece after the last ● is dropped. A repeated line with no clear in
                // between adds its names again.
                if (line.startsWith(prefix)) {
                    // 例如 "Party Members: [VIP] Carol ● Dave ●"
                    Arrays.stream(line.substring(prefix.length()).split("●"))
                            .map(name -> name.replaceAll("\\[[^]]*]", "").trim())
                            .filter(name -> !name.isEmpty())
                            .forEach(name -> members.add(new Member(name)));
                }
            }
        }
    }
}
