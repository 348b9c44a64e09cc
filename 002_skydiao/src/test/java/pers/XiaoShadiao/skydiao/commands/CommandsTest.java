package pers.XiaoShadiao.skydiao.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.eventbuslistener.macro.carnival.ICarnival;

class CommandsTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
    }

    @Test
    void repartyDisbandsAndReinvitesAllButTheExcludedInFives() throws Exception {
        host.input("/hhreparty");
        Thread.sleep(300);
        assertTrue(host.connection.sent.isEmpty(), "outside a party nothing is sent");
        for (String line : List.of("Party Members (8)", "Party Leader: [MVP+] Me ●", "Party Moderators: [VIP] A1 ●",
                "Party Members: A2 ● [MVP++] A3 ● A4 ● A5 ● A6 ● A7 ●")) {
            host.input("chat " + line);
        }
        host.input("/skydiaoreparty Me A4");
        long end = System.currentTimeMillis() + 5000;
        while (host.connection.sent.size() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(List.of("/p disband", "/p invite A1 A2 A3 A5 A6", "/p invite A7"), host.connection.sent);
    }

    @Test
    void stopAfterThisCarnivalSetsTheFlag() {
        host.input("/hhstopafterthiscarnival");
        assertTrue(ICarnival.stopAfterThis.isTrue());
        assertTrue(host.mc.gui.chatLines.getLast().getString().contains("嘉年华"));
    }
}
