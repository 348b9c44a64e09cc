/*
 * Drives one shared test host through chat, location and container events and checks what several
 * chat listeners show or send: the periodic tip command and its replies, the autopet HUD line, the
 * foraging sweep summary and the loadout switch on entering a mineshaft. The host is started once
 * for the class, so chat lines, sent commands and the current island carry over from one test to
 * the next. Each test sets the island it needs with locraw before acting.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.config;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.frame;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.locraw;

import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudChatListenersTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
    }

    /**
     * Returns the plain text of the newest chat line, so assertions see text as it would show, not
     * the component tree.
     */
    static String lastChat() {
        return host.mc.gui.chatLines.getLast().getString();
    }

    @Test
    void autoTipSendsTipAllEveryTenMinutesAndHidesOneReply() {
        locraw(host, "hub");
        // The first tip can fall anywhere in the cycle, so this ticks until it is sent (at most
        // 12000 ticks, ten minutes at 20 ticks a second) to line the test up with the timer.
        for (int i = 0; i < 12000 && !host.connection.sent.contains("/tip all"); i++) host.tick();
        // Cleared so the checks below see only the next cycle's command.
        host.connection.sent.clear();
        // 11999 ticks after a send must not resend, and the 12000th must, which pins the period to
        // exactly ten minutes.
        host.ticks(11999);
        assertFalse(host.connection.sent.contains("/tip all"));
        host.tick();
        assertTrue(host.connection.sent.contains("/tip all"));
        assertTrue(frame().contains("AutoTip Triggered"));
        // Two replies in a row: the "You tipped" reply is hidden and the second is shown, so it
        // ends up as the last chat line.
        host.input("chat You tipped 5 players in 5 different games!");
        host.input("chat You already tipped everyone that has boosters active!");
        assertEquals("You already tipped everyone that has boosters active!", lastChat());
        assertTrue(host.mc.gui.chatLines.stream().noneMatch(line -> line.getString().startsWith("You tipped")));
    }

    @Test
    void autopetLineReplacesTheUsernameAndHidesTheModName() {
        // The raw line has the verb phrase and a trailing VIEW RULE; the expected HUD line keeps
        // the prefix and the pet, with an arrow in place of the middle text.
        host.input("chat §cAutopet §eequipped your §7[Lvl 100] §6Golden Dragon§e! §a§lVIEW RULE");
        List<String> texts = frame();
        assertTrue(texts.contains("§cAutopet §r➜ §7[Lvl 100] §6Golden Dragon"), texts.toString());
        // The mod's name label must not appear in the HUD frame alongside this line.
        assertFalse(texts.contains("§6SkyDiao"));
    }

    @Test
    void foragingSweepLinesAreHiddenAndShownAsOneLine() {
        // The sweep summary is checked on the foraging_2 island.
        locraw(host, "foraging_2");
        // A Sweep Details line and a Toughness line form a pair; the summary shows the sweep value
        // and the log count from Toughness, here 12.5 and 4.
        host.input("chat Sweep Details: 12.5\uE023 Sweep");
        host.input("chat Toughness: 3 4 Logs");
        host.input("chat You broke a tree!");
        assertTrue(frame().contains("§2\uE023" + "12.5 §f-> §a4 logs"));
        // A second pair with no "You broke a tree!" line still gets its own summary, 7 with 2
        // logs.
        host.input("chat Sweep Details: 7\uE023 Sweep");
        host.input("chat Toughness: 3 2 Logs");
        assertTrue(frame().contains("§2\uE023" + "7 §f-> §a2 logs"), "each log count is shown with its own sweep");
        // With colour codes and a following Wrong Style line, the log count comes from Wrong Style
        // (5, not 8) and is shown in §e instead of §a, with the Wrong Style advice on a warning
        // line.
        host.input("chat §7Sweep Details: §220\uE023 Sweep");
        host.input("chat §7  Toughness: 3 §a8 Logs");
        host.input("chat §7  Wrong Style: §c-40% §a5 Logs §eUse an axe with Sweep");
        assertTrue(frame().containsAll(List.of("§2\uE023" + "20 §f-> §e5 logs", "§c\u26A0 Use an axe with Sweep")), "a Wrong Style line is shown with the sweep before it");
        // None of the raw Sweep or Toughness lines may reach chat.
        assertTrue(host.mc.gui.chatLines.stream().noneMatch(line -> line.getString().contains("Sweep") || line.getString().contains("Toughness")));
    }

    @Test
    void enteringAMineshaftSwitchesTheLoadout() throws Exception {
        config(gameDir, "mineshaftEnterLoadout", 2);
        locraw(host, "mineshaft");
        // The /hotm command must go out within 21 ticks of entering the mineshaft.
        host.ticks(21);
        assertTrue(host.connection.sent.contains("/hotm"));
        // Container id 7 with 54 slots; the expected click below is built from this id and slot
        // 31.
        AbstractContainerMenu menu = new AbstractContainerMenu(7, 54);
        ItemStack loadout = new ItemStack(Items.PAPER);
        loadout.set(DataComponents.CUSTOM_NAME, Component.literal("§aLoadout 2"));
        menu.slots.get(31).set(loadout);
        host.mc.gui.setScreen(new AbstractContainerScreen<>(menu, Component.literal("Heart of the Mountain")));
        host.tick();
        // The host records clicks as "container slot button type", so this is one left PICKUP
        // click on slot 31 of container 7, the slot holding Loadout 2.
        assertEquals(List.of("7 31 0 PICKUP"), host.mc.gameMode.sentInputs);
        // After the click the screen is closed.
        assertNull(host.mc.gui.screen());
    }
}
