/*
 * Tests the island cosmetic video against a local HTTP data server. start writes a generated video
 * and a JSON descriptor holding its URL and MD5 into a temporary web root, sets the cosmeticHost
 * property to that server and boots the example host. The test joins a SKYBLOCK island with a
 * locraw-style chat line and places two glowstone markers. It then ticks while render gathers
 * render-type names through COLLECT_SUBMITS, until something is drawn. Last, it corrupts the
 * cached file, changes level and rejoins, and checks that the full download comes back.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import host.DataServer;
import host.ExampleHost;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.utils.video.NativeVideoDecoder;

/**
 * The static fields are shared by the one test and its helpers; drawn is cleared and refilled on
 * each render call.
 */
class XiaoShadiaoIslandCosmeticTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    static byte[] video = new byte[300_000];
    static final List<String> drawn = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // A fixed pattern over 300,000 bytes, so the saved file can be compared byte for byte with
        // this array.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31 + i / 7);
        Path web = Files.createDirectories(gameDir.resolve("web/cosmetics"));
        Files.write(web.resolveSibling("video.mp4"), video);
        // Port 0 lets the server choose a free port, so the descriptor and the property can only
        // be written after start returns baseUrl.
        DataServer server = DataServer.start(web.getParent(), 0);
        // HexFormat.of() gives lowercase hex of the MD5 of exactly these bytes; any file with
        // other content no longer matches this digest.
        Files.writeString(web.resolve("v.json"), "{\"video\":\"" + server.baseUrl() + "/video.mp4\",\"md5\":\""
                + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(video)) + "\"}");
        // Set before ExampleHost.start, so the host starts with the server address already in
        // place.
        System.setProperty("skydiao.cosmeticHost", server.baseUrl());
        host = ExampleHost.start(gameDir);
    }

    static void joinIsland() {
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\"}");
    }

    static void placeMarkers() {
        // Both markers share x -18 and y 118 and differ only in z (-6 and -23); the test expects
        // nothing until they exist.
        host.mc.level.setBlockAndUpdate(new BlockPos(-18, 118, -6), Blocks.GLOWSTONE.defaultBlockState());
        host.mc.level.setBlockAndUpdate(new BlockPos(-18, 118, -23), Blocks.GLOWSTONE.defaultBlockState());
    }

    static void render() {
        drawn.clear();
        // Only submitCustomGeometry is overridden, so drawn gets one render-type name per custom
        // geometry submit, and other submits leave no trace.
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(new PoseStack(), new LevelRenderState(), new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
                drawn.add(renderType.name);
            }
        }));
    }

    static void tickUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A 10-second wall-clock budget; each pass ticks once and sleeps 20 ms, so at most about
        // 500 passes run before the final assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.tick();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void videoIsDownloadedCheckedAndShownOnlyBetweenTheMarkers() throws Exception {
        Path videoFile = gameDir.resolve("config/skydiao/videos/video.mp4");
        joinIsland();
        // Ten ticks without markers give the listener time to act; the file must still be absent
        // after them.
        host.ticks(10);
        render();
        assertFalse(Files.exists(videoFile), "no download away from the markers");
        assertTrue(drawn.isEmpty());

        placeMarkers();
        tickUntil(() -> {
            render();
            return !drawn.isEmpty();
        });
        // The listener has drawn, so the whole download must already be on disk and match the
        // served bytes.
        assertArrayEquals(video, Files.readAllBytes(videoFile));
        // without the Windows decoder the screen is drawn black
        assertFalse(NativeVideoDecoder.isAvailable());
        assertEquals(List.of("text skydiao:video/black"), drawn);

        // a file that fails the MD5 check is downloaded again after a world change
        Files.write(videoFile, new byte[]{1, 2, 3});
        // On the new level the join message and both markers are sent again.
        host.changeLevel(new ClientLevel());
        joinIsland();
        placeMarkers();
        tickUntil(() -> {
            try {
                // Waits for the file to reach full length; any exception from Files.size, such as
                // NoSuchFileException while the file is gone, counts as not done yet.
                return Files.size(videoFile) == video.length;
            } catch (Exception e) {
                return false;
            }
        });
        // Comparing all the bytes after the loop confirms the content, not just the length.
        assertArrayEquals(video, Files.readAllBytes(videoFile));
    }
}
