/*
 * Keeps three static sets in step: online player records, their names and their UUIDs.
 * readFromPacket replaces all three from a JSON player list. addPlayer, removePlayerByUUID and
 * clearPlayers edit them in place, and the lookup methods answer membership questions. Only
 * players whose client version starts with "hh " or "hhskb " are kept.
 */
package pers.XiaoShadiao.skydiao.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;

public class OnlinePlayerList {
    public record OnlinePlayer(String name, String uuid, boolean isSkyDiaoUser) {}

    private static Set<OnlinePlayer> players = new CopyOnWriteArraySet<>();
    private static Set<String> playerNames = new CopyOnWriteArraySet<>();
    private static Set<String> playerUUIDs = new CopyOnWriteArraySet<>();
    public static void readFromPacket(ChatPacket packet) {
        // The message must be a JSON object with a "players" array. Each entry needs "offline",
        // "clientVersion", "name" and "uuid", or parsing throws and all three sets keep their old
        // contents.
        JsonArray list = JsonParser.parseString(packet.message)
                .getAsJsonObject()
                .getAsJsonArray("players");

        // All three fields are assigned new sets. A view returned earlier by a getter still wraps
        // the old set and does not see this update.
        players = list.asList().stream()
                .map(JsonElement::getAsJsonObject)
                .filter(jo -> !jo.get("offline").getAsBoolean())
                .filter(jo -> {
                    String ver = jo.get("clientVersion").getAsString();
                    // The trailing spaces matter: a version of "hh" with nothing after it, or "hhx
                    // 1", is dropped.
                    return ver.startsWith("hh ") || ver.startsWith("hhskb ");
                })
                .map(jo -> new OnlinePlayer(
                        jo.get("name").getAsString(),
                        jo.get("uuid").getAsString(),
                        jo.get("clientVersion").getAsString().startsWith("hhskb ")
                ))
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(),
                        CopyOnWriteArraySet::new
                ));

        // Names are collected from the records, so two records with the same name give a single
        // entry.
        playerNames = players.stream()
                .map(OnlinePlayer::name)
                .collect(Collectors.collectingAndThen(
                        Collectors.toUnmodifiableSet(),
                        CopyOnWriteArraySet::new
                ));
        playerUUIDs = players.stream()
                .map(OnlinePlayer::uuid)
                .collect(Collectors.collectingAndThen(
                        Collectors.toUnmodifiableSet(),
                        CopyOnWriteArraySet::new
                ));
    }

    public static Set<OnlinePlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
    public static Set<String> getPlayerNames() {
        return Collections.unmodifiableSet(playerNames);
    }
    public static Set<String> getPlayerUUIDs() {
        return Collections.unmodifiableSet(playerUUIDs);
    }

    public static boolean isPlayerNameOnline(String name) {
        return playerNames.contains(name);
    }
    public static boolean isPlayerUUIDOnline(String uuid) {
        return playerUUIDs.contains(uuid);
    }

    public static void removePlayerByUUID(String uuid) {
        // The name and UUID entries are removed inside the same predicate that matches the record,
        // which keeps the three sets aligned.
        players.removeIf(p -> {
            if (p.uuid.equals(uuid)) {
                playerNames.remove(p.name);
                playerUUIDs.remove(p.uuid);
                return true;
            }
            return false;
        });
    }

    public static void addPlayer(String name, String uuid, String clientVersion) {
        if (clientVersion.startsWith("hhskb ") || clientVersion.startsWith("hh ")) {
            // Record equality includes isSkyDiaoUser, so the same name and UUID added with the
            // other version prefix gives a second record.
            players.add(new OnlinePlayer(name,uuid,clientVersion.startsWith("hhskb ")));
            playerNames.add(name);
            playerUUIDs.add(uuid);
        }
    }

    public static void clearPlayers() {
        players.clear();
        playerNames.clear();
        playerUUIDs.clear();
    }
}
