/*
 * Zips a test NEU repository into a temporary directory, serves it from a local data server and
 * points the mod at it through a system property before the host starts, then checks the NPC
 * tracking command. The setup runs the download once and keeps its final chat line for the
 * download test. The tracking tests build a level for an island, issue tracknpc commands and read
 * the chat messages and the path finder's running state.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.DataServer;
import host.ExampleHost;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.eventbuslistener.macro.MacroManagerListener;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.neu.TestRepository;

class NPCTrackerListenerTest {
    @TempDir
    static Path gameDir;
    @TempDir
    static Path serverDir;
    static ExampleHost host;
    static String downloaded;

    @BeforeAll
    static void start() throws Exception {
        // The zip is written before the server starts so the download has something to fetch.
        TestRepository.zipTo(serverDir.resolve("neu-repo.zip"));
        System.setProperty("skydiao.neuRepo", DataServer.start(serverDir, 0).baseUrl());
        host = ExampleHost.start(gameDir);
        host.input("/skydiao neu download");
        // The download runs in the background, so the test waits for its message and then records
        // the newest chat line.
        waitForChat("NEU仓库下载");
        downloaded = lastChat();
    }

    static String lastChat() {
        return host.mc.gui.chatLines.getLast().getString();
    }

    /**
     * Ticks the host every 20 ms until the newest chat line contains the text or 5 seconds pass;
     * on timeout it returns without failing and leaves the check to the caller.
     */
    static void waitForChat(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!lastChat().contains(text) && System.currentTimeMillis() < end) {
            host.tick();
            Thread.sleep(20);
        }
    }

    /** A new level (which re-arms the island check) on the given island. */
    static void island(String mode) {
        host.changeLevel(new ClientLevel());
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"" + mode + "\"}");
    }

    @Test
    void downloadFetchesTheRepositoryFromItsServer() {
        // The test repository holds 4 items, BLACKSMITH among them.
        assertEquals("§a[小沙雕] §aNEU仓库下载完成, 共 4 个物品", downloaded);
        assertTrue(NeuItemRepository.INSTANCE.find("BLACKSMITH").isPresent());
    }

    @Test
    void trackingWalksToTheNpcAndStopsWithinTenBlocks() {
        island("hub");
        // Lays a stone floor at y 69 from x -2 to 45 and z -2 to 2, so the player at y 70 stands
        // on ground along the x axis.
        for (int x = -2; x <= 45; x++)
            for (int z = -2; z <= 2; z++) host.mc.level.setBlockAndUpdate(new BlockPos(x, 69, z), Blocks.STONE.defaultBlockState());
        host.mc.player.setPos(0.5, 70, 0.5);
        host.input("/skydiao tracknpc track BLACKSMITH");
        assertEquals("§a[云鹤] §e可使用 /skydiao tracknpc cancel 取消追踪", lastChat());
        host.tick();
        // One tick after the command the path finder is running.
        assertTrue(MacroManagerListener.pathFinderV2Executor.isRunning());
        int x = 0;
        // Moves the player one block along x per tick, up to 40 blocks, until the arrival message
        // appears.
        while (!lastChat().contains("已到达") && x < 40) {
            host.mc.player.setPos(++x + 0.5, 70, 0.5);
            host.tick();
        }
        // The arrival message first appears at x = 30; the path finder stops at the same time.
        assertEquals(30, x, "stops once 10 blocks away");
        assertEquals("§a[云鹤] §e已到达 §bBlacksmith (NPC) §e附近", lastChat());
        assertFalse(MacroManagerListener.pathFinderV2Executor.isRunning());
    }

    @Test
    void wrongIslandAndUnknownNpcAreReported() {
        // On mining_3 the track is refused because the NPC's data places it on the hub.
        island("mining_3");
        host.input("/skydiao tracknpc track BLACKSMITH");
        host.tick();
        assertEquals("§a[云鹤] §e目标 §bBlacksmith (NPC) §e位于§a hub §e岛屿, 前往对应岛屿以开始追踪", lastChat());
        host.input("/skydiao tracknpc cancel");
        // Only the location line changes here, with no new level, and a fresh track must still
        // start.
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"hub\"}");
        host.input("/skydiao tracknpc track BLACKSMITH");
        host.tick();
        assertTrue(MacroManagerListener.pathFinderV2Executor.isRunning(), "a new track on this island starts without a level change");
        host.input("/skydiao tracknpc cancel");
        // An unknown id is reported straight away, with no tick needed.
        host.input("/skydiao tracknpc track NOBODY");
        assertEquals("§a[云鹤] §c未找到NPC数据: NOBODY", lastChat());
    }
}
