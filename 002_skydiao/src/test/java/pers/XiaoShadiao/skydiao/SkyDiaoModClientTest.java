/*
 * Tests the client mod against one ExampleHost started in a JUnit temporary game directory. The
 * host is static, so its state carries from test to test. The tests cover listener registration
 * and the default config file, saving and reloading a config option, the locraw request and its
 * hidden reply, tick-delayed tasks, and the screen-replacement event.
 */
package pers.XiaoShadiao.skydiao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import host.ExampleHost;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.utils.StatusManager;

class SkyDiaoModClientTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
    }

    @Test
    void startRegistersListenersAndWritesTheDefaultConfig() {
        assertTrue(SkyDiaoModClient.LISTENERS.contains(StatusManager.get()));
        assertTrue(Files.exists(gameDir.resolve("config/skydiao/config.json")));
    }

    @Test
    void configOptionIsSavedAndReadBack() throws Exception {
        Path file = gameDir.resolve("config/skydiao/config.json");
        // Flips quickNav in the written file, so load can only report false by reading it from
        // disk.
        Files.writeString(file, Files.readString(file).replace("\"quickNav\": true", "\"quickNav\": false"));
        ConfigManager.load();
        assertFalse(ConfigManager.quickNav.getValue());
        // The file is deleted before save, so the final check proves save writes the value loaded
        // above.
        Files.delete(file);
        ConfigManager.save();
        assertTrue(Files.readString(file).contains("\"quickNav\": false"));
    }

    @Test
    void locrawIsAskedAfterJoiningAndItsReplyIsTakenAndHidden() {
        // Advances the host so the mod has ticked after joining before the sent commands are
        // checked.
        host.ticks(20);
        assertTrue(host.connection.sent.contains("/locraw"));
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dungeon\"}");
        assertTrue(StatusManager.get().isInDungeon());
        assertEquals("mini1", StatusManager.get().getServerID());
        // The locraw JSON reply is kept out of chat, while the ordinary line after it still
        // reaches chat as the last line.
        assertTrue(host.mc.gui.chatLines.stream().noneMatch(line -> line.getString().contains("mini1")));
        host.input("chat Welcome to Hypixel SkyBlock!");
        assertEquals("Welcome to Hypixel SkyBlock!", host.mc.gui.chatLines.getLast().getString());
    }

    @Test
    void delayedTaskRunsAfterItsTicks() {
        AtomicInteger runs = new AtomicInteger();
        AbstractListener.delayTickExecutor.delayExec(runs::incrementAndGet, 3);
        // After two of the three delay ticks the task has not run, and the third tick runs it
        // exactly once.
        host.ticks(2);
        assertEquals(0, runs.get());
        host.tick();
        assertEquals(1, runs.get());
    }

    @Test
    void screenIsKeptWhenNoListenerReplacesIt() {
        Screen screen = new Screen(Component.literal("Chest")) {
        };
        // A listener that returns null does not count as a replacement, so the invoker hands back
        // the same screen instance.
        CustomFabricEvents.REPLACE_SCREEN.register(s -> null);
        assertSame(screen, CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(screen));
    }
}
