/*
 * Tests the HUD elements on one shared example host. Each test sets the SkyBlock mode with locraw,
 * feeds tab-list entries, item lore, chat or action-bar lines, ticks, then reads the strings one
 * HUD frame draws through HudTestSupport.frame(). A game-message listener registered once keeps
 * the latest overlay message in lastBar, which shows what the status-bar code lets through to the
 * action bar. Host, inventory and config are shared, so several tests empty the hotbar slots they
 * filled, and the mining test turns its option back on.
 */
package pers.XiaoShadiao.skydiao.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.config;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.frame;
import static pers.XiaoShadiao.skydiao.hud.HudTestSupport.locraw;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import host.ExampleHost;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.utils.statusbar.StatusBarTracker;

class HudTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    /**
     * Only overlay messages are stored; it stays null when the whole bar was taken and nothing
     * reached listeners.
     */
    static Component lastBar;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) lastBar = message;
        });
    }

    /**
     * Paper stack whose LORE component holds one literal line per argument, the form the ability
     * and arrow parsing reads.
     */
    static ItemStack withLore(String... lines) {
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.LORE, new ItemLore(List.of(lines).stream().map(line -> (Component) Component.literal(line)).toList()));
        return stack;
    }

    @Test
    void miningHudsShowTheTabListAndTurnOffWithTheirOption() throws Exception {
        // 换世界后立即重新读取Tab
        host.changeLevel(new ClientLevel());
        locraw(host, "mining_3");
        // The blank third line separates the pickaxe section from the mineshaft counter.
        List<String> tab = List.of("§b§lPickaxe Ability:", " Mining Speed Boost: §a42s", "", "Glacite Mineshafts: §b1,240/2,000");
        host.connection.listedPlayers.clear();
        for (int i = 0; i < tab.size(); i++) {
            // 服务器以 "!A-a" 之类的名字排序, 加入顺序不是显示顺序
            PlayerInfo info = new PlayerInfo(new GameProfile(UUID.randomUUID(), "!A-" + (char) ('a' + i)));
            info.setTabListDisplayName(Component.literal(tab.get(i)));
            // addFirst stores the lines in reverse, so the HUD has to order them by the names !A-a
            // to !A-d to get this list back.
            host.connection.listedPlayers.addFirst(info);
        }
        host.ticks(5);
        List<String> texts = frame();
        int header = texts.indexOf("Pickaxe Ability");
        // The countdown may already have dropped a second, hence 4[12]s.
        assertTrue(texts.get(header + 1).matches("Mining Speed Boost: 4[12]s"), texts.toString());
        // 760 to pity is 2,000 minus 1,240.
        assertTrue(texts.containsAll(List.of("Mineshaft Pity", "1,240/2,000", "760 to pity")), texts.toString());

        config(gameDir, "miningTabHUD", false);
        host.tick();
        assertFalse(frame().contains("Mineshaft Pity"));
        config(gameDir, "miningTabHUD", true);
    }

    @Test
    void quiverHudFollowsTheLoreAndTheChat() throws Exception {
        locraw(host, "hub");
        config(gameDir, "quiverHUDWhen", 0);
        host.mc.player.getInventory().setItem(8, withLore("§7Active Arrow: §fFlint Arrow §7(1,234)"));
        host.ticks(5);
        List<String> texts = frame();
        // The count keeps its thousands separator, and the arrow name is shown in the plural.
        assertTrue(texts.containsAll(List.of("1,234x ", "Flint Arrows")), texts.toString());
        // The out-of-arrows chat line drops the count to 0 at once, with no tick and no lore
        // change.
        host.input("chat §cYou have run out of Flint Arrows!");
        assertTrue(frame().containsAll(List.of("0x ", "Flint Arrows")));
        host.mc.player.getInventory().setItem(8, ItemStack.EMPTY);
    }

    @Test
    void statusBarsTakeTheActionBarAndShowIt() {
        locraw(host, "hub");
        // Health, defence and mana are taken from the bar, and only the leftover §7Ferocity up!
        // part reaches the listener as the overlay.
        host.input("bar §c1,000/1,000❤     §a250§a❈ Defense     §b200/300✎ Mana     §7Ferocity up!");
        assertEquals("§7Ferocity up!", lastBar.getString());
        // §3 is a colour code, so the right-click ability's Mana Cost reads as 50.
        host.mc.player.getInventory().setItem(0, withLore("§6Ability: Instant Transmission  §e§lRIGHT CLICK", "§8Mana Cost: §350"));
        host.tick();
        assertEquals(50, StatusBarTracker.getManaCost());
        List<String> texts = frame();
        assertTrue(texts.containsAll(List.of("1000/1000", "200/300", "250", "100")), texts.toString());

        // 全部被取走的状态栏不再显示
        lastBar = null;
        host.input("bar §c900/1,000❤     §b150/300✎ Mana");
        // Every part of this bar is taken, so no overlay message is passed on at all.
        assertNull(lastBar);
        assertEquals(150, StatusBarTracker.getMana().value());
        host.mc.player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void abilityCostIsTheRightClickOnesWithItsThousandsSeparator() {
        // The left-click ability's 50 is ignored and the right-click 1,200 is read with its comma
        // dropped.
        host.mc.player.getInventory().setItem(0, withLore("§6Ability: Huge Swing  §e§lLEFT CLICK", "§8Mana Cost: §350",
                "§6Ability: Cells Alignment  §e§lRIGHT CLICK", "§8Mana Cost: §31,200"));
        host.tick();
        assertEquals(1200, StatusBarTracker.getManaCost());
        host.mc.player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void deployableIsShownThenItsExpiryTitle() throws Exception {
        // An armor stand named like a deployable with 1s left; after 20 ticks its line shows, with
        // 0s or 1s accepted since the countdown may move in between.
        ArmorStand orb = new ArmorStand();
        orb.setCustomName(Component.literal("§5Overflux §e1s"));
        orb.setPos(3, 0, 0);
        host.mc.level.addEntity(orb);
        host.ticks(20);
        assertTrue(frame().stream().anyMatch(text -> text.matches("§5Overflux §e[01]s")));
        // After more than a second and a 0s name, the expiry title (meaning it is gone) replaces
        // the countdown line.
        Thread.sleep(1100);
        orb.setCustomName(Component.literal("§5Overflux §e0s"));
        host.ticks(20);
        List<String> texts = frame();
        assertTrue(texts.contains("§5Overflux§c消失了!"), texts.toString());
        assertTrue(texts.stream().noneMatch(text -> text.startsWith("§5Overflux §e")));
    }

    @Test
    void abilityReadyLineSetsTheBigTitleOnlyInAMiningMode() {
        // Only in mining_3 does an ability-ready chat line become the big title (meaning the
        // ability is ready); in hub a similar line adds nothing.
        locraw(host, "mining_3");
        host.input("chat §a§6Mining Speed Boost §ais now available!");
        assertTrue(frame().contains("§6Mining Speed Boost§a技能就绪!"));
        locraw(host, "hub");
        host.input("chat Pickobulus is now available!");
        assertFalse(frame().contains("§6Pickobulus§a技能就绪!"));
    }

    @Test
    void starRailNotificationAndTheIdleDynamicSpot() {
        // A success notification is drawn alongside the idle spot's SkyDiao label and the user's
        // name.
        XSDHUD.starRailNotification.updateMessage("当前房间已清理完毕!", StarRailNotification.Type.success);
        List<String> texts = frame();
        assertTrue(texts.containsAll(List.of("当前房间已清理完毕!", "§6SkyDiao", host.mc.getUser().getName())), texts.toString());
    }
}
