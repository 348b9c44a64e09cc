/*
 * Runs the IRC party finder against a local IrcRelay, with the example host logged in as Player.
 * Each Peer is a raw socket client that writes one JSON packet per line and reads packets until
 * one of a wanted type arrives. Tests act on one side and check the other: screen buttons becoming
 * packets, or peer packets becoming party commands in host.connection.sent, chat lines or sounds.
 * await() ticks the host every 20 ms for up to 5 seconds, and a Peer's reads time out after 5
 * seconds, so a missing reply fails the test instead of hanging.
 */
package pers.XiaoShadiao.skydiao.irc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.ExampleHost;
import host.IrcRelay;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.api.v1.SkydiaoAPI;
import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.BasicListener;
import pers.XiaoShadiao.skydiao.screen.partyfinder.PartyListScreen;
import pers.XiaoShadiao.skydiao.screen.partyfinder.SetupPartyScreen;
import pers.XiaoShadiao.skydiao.utils.OnlinePlayerList;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderData;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

/** The example host ("Player") and plain-socket peers on one local relay. */
class IrcPartyFinderTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the relay pick a free port; the address property is set before the host
        // starts, and Peer reads the port back from it.
        System.setProperty("skydiao.irc.address", "localhost:" + new IrcRelay(0).getPort());
        host = ExampleHost.start(gameDir);
        // Waiting for Player to be listed online ensures the host has joined the relay before any
        // test runs.
        await(() -> OnlinePlayerList.isPlayerNameOnline("Player"));
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"hub\"}");
    }

    @Test
    void onlineListFollowsJoinAndLeave() throws Exception {
        Peer bob = new Peer("Bob");
        await(() -> OnlinePlayerList.isPlayerNameOnline("Bob"));
        // Closing the socket is the only leave signal; the online list must drop Bob from it.
        bob.socket.close();
        await(() -> !OnlinePlayerList.isPlayerNameOnline("Bob"));
    }

    @Test
    void joinerSeesThePartyAsksToJoinAndFollowsTheInvite() throws Exception {
        Peer bob = new Peer("Bob2");
        // Opening the list sends a find_party_check_list whose message is a request key; Bob
        // answers with that key as requestKey, and his party becomes the list's single entry.
        host.input("/hhfp");
        host.tick();
        PartyListScreen screen = assertInstanceOf(PartyListScreen.class, host.mc.gui.screen());
        String key = bob.next("find_party_check_list").get("message").getAsString();
        bob.send("find_party_check_callbackinfo", "{\"requestKey\":\"" + key + "\",\"partyId\":\"" + UUID.randomUUID()
                + "\",\"leaderPlayerName\":\"Bob2\",\"description\":\"f7\",\"maxPlayers\":5,\"players\":[\"Bob2\"],\"partyType\":\"DUNGEON\",\"partySubTypes\":[\"F7\"]}");
        ContainerObjectSelectionList<?> list = (ContainerObjectSelectionList<?>) screen.children().stream()
                .filter(c -> c instanceof ContainerObjectSelectionList<?>).findFirst().orElseThrow();
        await(() -> list.children().size() == 1);
        ((Button) list.children().getFirst().children().getFirst()).onPress();
        assertEquals("Bob2", bob.next("find_party_let_me_in").get("message").getAsString());
        bob.send("find_party_please_join", "Player");
        // The invite makes the host both leave its party and join Bob2's.
        await(() -> host.connection.sent.contains("/p join Bob2"));
        assertTrue(host.connection.sent.contains("/p leave"));
    }

    @Test
    void leaderAnswersTheListInvitesAndBroadcasts() throws Exception {
        Peer carol = new Peer("Carol");
        host.input("/skydiaofindparty setup");
        host.tick();
        SetupPartyScreen screen = assertInstanceOf(SetupPartyScreen.class, host.mc.gui.screen());
        // 5 goes into the first edit box; the later broadcast carries it back as maxPlayers.
        screen.children().stream().filter(c -> c instanceof EditBox).map(EditBox.class::cast).findFirst().orElseThrow().setValue("5");
        // The open-party button is found by the end of its label.
        screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().endsWith("buttonopenparty"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
        assertTrue(PartyFinderManager.isPublic);
        carol.send("find_party_check_list", "k1");
        JsonObject party = JsonParser.parseString(carol.next("find_party_check_callbackinfo").get("message").getAsString()).getAsJsonObject();
        assertEquals("k1", party.get("requestKey").getAsString());
        assertEquals("Player", party.get("leaderPlayerName").getAsString());
        // Carol names the leader in lower case and is still invited; the reply's message names her
        // as sender.
        carol.send("find_party_let_me_in", "player");
        assertEquals("Carol", carol.next("find_party_please_join").get("message").getAsString());
        assertTrue(host.connection.sent.contains("/p invite Carol"));
        host.input("/skydiaofp broadcast");
        assertEquals(5, JsonParser.parseString(carol.next("find_party_broadcast").get("message").getAsString()).getAsJsonObject().get("maxPlayers").getAsInt());
    }

    @Test
    void broadcastsRoutingMentionsAndTheBlockList() throws Exception {
        // With the party private, the broadcast is refused with a chat line saying the party is
        // not public.
        PartyFinderManager.isPublic = false;
        host.input("/skydiaofp broadcast");
        assertTrue(chatShows("队伍当前未公开"));
        AtomicInteger sounds = new AtomicInteger();
        // Replaces the player with one that only counts playSound calls, so mention sounds can be
        // checked.
        host.mc.player = new LocalPlayer(host.mc.level, host.connection) {
            @Override
            public void playSound(SoundEvent sound, float volume, float pitch) {
                sounds.incrementAndGet();
            }
        };
        Path config = gameDir.resolve("config/skydiao/config.json");
        // The replace needs the exact text "ircBlockPlayers": "" in the file; it blocks x and
        // dave, and the test expects Dave to be blocked despite the capital.
        Files.writeString(config, Files.readString(config).replace("\"ircBlockPlayers\": \"\"", "\"ircBlockPlayers\": \"x  dave\""));
        ConfigManager.load();
        Peer dan = new Peer("Dan");
        dan.send("find_party_broadcast", "{\"requestKey\":\"\",\"partyId\":\"" + UUID.randomUUID()
                + "\",\"leaderPlayerName\":\"Dan\",\"description\":\"\",\"maxPlayers\":2,\"players\":[],\"partyType\":\"DIANA\",\"partySubTypes\":[]}");
        await(() -> chatShows("/skydiaofp join Dan"));
        // The three-argument send writes on Dan's socket but names Dave as sender.
        dan.send("glacite_mineshaft_share", "fossil", "Dave");
        // The /p list count is taken first, so only a new command sent in answer to hyp_party
        // satisfies the wait.
        long partyLists = host.connection.sent.stream().filter("/p list"::equals).count();
        dan.send("hyp_party", "");
        await(() -> host.connection.sent.stream().filter("/p list"::equals).count() > partyLists);
        // A mention in capitals still plays exactly one sound.
        dan.send("chat", "hi PLAYER");
        await(() -> sounds.get() == 1);
        // Dave's share was sent before the mention, so once the sound has played it has had its
        // turn, and its absence from chat shows the block.
        assertFalse(chatShows("fossil"), "Dave is blocked");
        dan.send("glacite_mineshaft_share", "fossil");
        await(() -> chatShows("fossil"));
    }

    @Test
    void afkChangesGoOutOnceEachAndOthersShowWithTheirHead() throws Exception {
        Peer eve = new Peer("Eve");
        await(() -> OnlinePlayerList.isPlayerNameOnline("Eve"));
        // The private lastMoveTime is set through reflection: 0 makes the player idle for a long
        // time, and the current time makes them active again; each change sends one afk packet.
        Field lastMove = BasicListener.class.getDeclaredField("lastMoveTime");
        lastMove.setAccessible(true);
        lastMove.setLong(AbstractListener.basicListener, 0);
        host.ticks(3);
        assertEquals("true", eve.next("afk").get("message").getAsString());
        lastMove.setLong(AbstractListener.basicListener, System.currentTimeMillis());
        host.ticks(3);
        assertEquals("false", eve.next("afk").get("message").getAsString());
        eve.send("afk", "true");
        // Eve's own afk packet shows as a chat line with her head and a note that she has gone
        // AFK.
        await(() -> chatShows("[XSDChat] [Eve head]§eEve §a开始挂机了"));
    }

    @Test
    void tokenApiNeedsTheSafeSessionAndRefusesWithoutATokenServer() throws Exception {
        // With the default User the future fails, its cause an AssertionError whose message is the
        // User class name.
        ExecutionException e = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class, () -> SkydiaoAPI.INSTANCE.checkTokenVaild().get());
        assertEquals(User.class.getName(), assertInstanceOf(AssertionError.class, e.getCause()).getMessage());
        Field user = Minecraft.class.getDeclaredField("user");
        user.setAccessible(true);
        Object before = user.get(host.mc);
        // A safe session is swapped in through reflection; with no token server the check
        // completes with false, and finally puts the original user back for later tests.
        user.set(host.mc, new XSDSafeSession("Player", UUID.randomUUID(), "token"));
        try {
            assertFalse(SkydiaoAPI.INSTANCE.checkTokenVaild(UUID.randomUUID()).get());
        } finally {
            user.set(host.mc, before);
        }
    }

    /**
     * Searches every chat line ever added by substring, so a text once shown stays found.
     */
    static boolean chatShows(String text) {
        return host.mc.gui.chatLines.stream().anyMatch(line -> line.getString().contains(text));
    }

    @Test
    void everySubTypeHasADescription() {
        // A description still starting with "features." fails the test, naming the subtype.
        for (PartyFinderData.SubType subType : PartyFinderData.SubType.values())
            assertFalse(subType.getI18nDescription().startsWith("features."), subType.name());
    }

    /**
     * The deadline is checked before each tick, so the condition gets about 5 seconds of 20 ms
     * ticks.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            host.tick();
            Thread.sleep(20);
        }
    }

    /** Another client on the relay, speaking the wire format over a plain socket. */
    static class Peer {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;
        final String name;

        Peer(String name) throws Exception {
            this.name = name;
            socket = new Socket("localhost", Integer.parseInt(System.getProperty("skydiao.irc.address").split(":")[1]));
            // Reads block for at most 5 seconds, so next() ends in a timeout instead of hanging.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Autoflush makes each println reach the relay at once.
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            // The first line the relay sends is read and discarded before joining.
            in.readLine();
            send("join", "hhskb 1.0.0");
        }

        void send(String type, String message) {
            send(type, message, name);
        }

        void send(String type, String message, String sender) {
            JsonObject packet = new JsonObject();
            packet.addProperty("packetType", type);
            packet.addProperty("message", message);
            packet.addProperty("sender", sender);
            // nameUUIDFromBytes gives the same UUID for the same name on every call.
            packet.addProperty("senderUUID", UUID.nameUUIDFromBytes(sender.getBytes()).toString());
            out.println(packet);
        }

        /**
         * Packets of other types are read and dropped, so a later next() for them will not see
         * them.
         */
        JsonObject next(String type) throws Exception {
            while (true) {
                JsonObject packet = JsonParser.parseString(in.readLine()).getAsJsonObject();
                if (packet.get("packetType").getAsString().equals(type)) return packet;
            }
        }
    }
}
