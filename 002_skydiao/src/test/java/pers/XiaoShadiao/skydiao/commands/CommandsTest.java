/*
 * Tests party and carnival commands on one shared host by feeding chat lines and commands and
 * checking what the connection sent. It covers reparty inside and outside a party, reading the
 * party for the party finder after joining, and the stop-after-this-carnival flag.
 */
package pers.XiaoShadiao.skydiao.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import host.ExampleHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.eventbuslistener.macro.carnival.ICarnival;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

class CommandsTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
    }

    @Test
    void repartyDisbandsAndReinvitesAllButTheExcludedAndThePlayerInFives() throws Exception {
        // The not-in-a-party reply comes first. The sleep gives reparty time to send anything
        // before the check that nothing went out.
        host.input("chat You are not currently in a party.");
        host.connection.sent.clear();
        host.input("/hhreparty");
        Thread.sleep(300);
        assertTrue(host.connection.sent.isEmpty(), "outside a party nothing is sent");
        for (String line : List.of("Party Members (8)", "Party Leader: [MVP+] Player ●", "Party Moderators: [VIP] A1 ●",
                "Party Members: A2 ● [MVP++] A3 ● A4 ● A5 ● A6 ● A7 ●")) {
            host.input("chat " + line);
        }
        // A4 is excluded and Player, the leader, is not reinvited. That leaves six names, sent as
        // one invite of five and one of one, after the disband.
        host.input("/skydiaoreparty A4");
        // Polls for up to five seconds until three commands are recorded, because they arrive
        // after the command returns.
        long end = System.currentTimeMillis() + 5000;
        while (host.connection.sent.size() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(List.of("/p disband", "/p invite A1 A2 A3 A5 A6", "/p invite A7"), host.connection.sent);
    }

    @Test
    void thePartyIsReadAfterJoiningForThePartyFinder() {
        // The party listing is fed first, and the ticks let the mod read it into selfPartyData,
        // including the leader.
        for (String line : List.of("Party Members (3)", "Party Leader: [MVP+] Player ●", "Party Members: B1 ● B2 ●")) host.input("chat " + line);
        host.ticks(20);
        assertEquals(Set.of("Player", "B1", "B2"), PartyFinderManager.selfPartyData.players);
    }

    @Test
    void stopAfterThisCarnivalSetsTheFlag() {
        host.input("/hhstopafterthiscarnival");
        assertTrue(ICarnival.stopAfterThis.isTrue());
        assertTrue(host.mc.gui.chatLines.getLast().getString().contains("嘉年华"));
    }
}
