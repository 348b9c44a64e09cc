/*
 * Covers several utilities against one ExampleHost and a local HttpServer: the multi-threaded
 * downloader, the resource-pack download hook, framebuffer capture, render crash recovery, and
 * queued glass panels. Every range download sends one request for bytes 0-0 as a size probe. /file
 * answers that probe at once and holds every other range until the gate latch opens, so a test can
 * observe progress before any data arrives. The latch opens only once, so only one test can wait
 * on it. The host, the server, the latch and the range counter are shared by all tests.
 */
package pers.XiaoShadiao.skydiao.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.sun.net.httpserver.HttpServer;
import host.ExampleHost;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.HttpUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pers.XiaoShadiao.skydiao.hud.HudTestSupport;
import pers.XiaoShadiao.skydiao.mixin.client.MixinGameRendererCrashRecovery;
import pers.XiaoShadiao.skydiao.mixin.client.MixinHttpUtilDownload;
import pers.XiaoShadiao.skydiao.utils.renderutils.BlurredRoundedSurface;

class DownloadAndRenderUtilsTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    static HttpServer server;
    /**
     * 3 MiB + 5 = 3145733 bytes, which the window title shows as 3.0MB.
     */
    static final byte[] FILE = new byte[3 * 1024 * 1024 + 5];
    static final CountDownLatch gate = new CountDownLatch(1);
    static final AtomicInteger rangeRequests = new AtomicInteger();
    /**
     * 100 MiB + 1 = 104857601 bytes.
     */
    static final long BIG = 100L * 1024 * 1024 + 1;

    /** /file answers Range requests (206) and holds the parts until the gate opens; /plain ignores Range; /big is BIG zero bytes in ranges. */
    @BeforeAll
    static void start() throws Exception {
        host = ExampleHost.start(gameDir);
        new Random(1).nextBytes(FILE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Requires a header of the form bytes=from-to; substring(6) removes the bytes= prefix.
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[1]);
            // A request for bytes 0-0 is the size probe and is answered straight away. Every other
            // range counts as a part and blocks until the gate opens.
            if (to > 0) {
                rangeRequests.incrementAndGet();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + FILE.length);
            // Both ends of the range are inclusive, so 0-0 sends one byte.
            exchange.sendResponseHeaders(206, to - from + 1);
            exchange.getResponseBody().write(FILE, from, to - from + 1);
            exchange.close();
        });
        server.createContext("/plain", exchange -> {
            exchange.sendResponseHeaders(200, FILE.length);
            exchange.getResponseBody().write(FILE);
            exchange.close();
        });
        server.createContext("/big", exchange -> {
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            long from = Long.parseLong(range[0]), to = Long.parseLong(range[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + BIG);
            exchange.sendResponseHeaders(206, to - from + 1);
            // Each range is sent as one zeroed array, so to - from + 1 has to fit in an int.
            exchange.getResponseBody().write(new byte[(int) (to - from + 1)]);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static String md5(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    @Test
    void downloadsInPartsChecksMd5AndShowsProgressInTheTitle() throws Throwable {
        File dest = gameDir.resolve("downloads/pack.zip").toFile();
        // 与MixinHttpUtilDownload一样: 下载并加到窗口标题
        MultiThreadDownloader.DownloadInfo info = MultiThreadDownloader.download(url("/file"), dest, md5(FILE), Map.of()).addToTitle();
        while (info.getTotalByteSize() == 0) Thread.sleep(5);
        host.tick();
        // 0 of 3145733 bytes, shown as 0.0B/3.0MB.
        assertEquals("Minecraft | 下载中: 0.0B/3.0MB", host.mc.getWindow().getTitle());
        gate.countDown();
        info.waitOrThrowThrowableIfFailed();
        assertArrayEquals(FILE, Files.readAllBytes(dest.toPath()));
        // More than one blocked range request shows the body was fetched in several parts.
        assertTrue(rangeRequests.get() > 1);
        host.tick();
        // After completion, the next tick removes the progress suffix from the title.
        assertEquals("Minecraft", host.mc.getWindow().getTitle());
    }

    @Test
    void wrongMd5FailsAndAServerWithoutRangesIsReadWhole() throws Throwable {
        File dest = gameDir.resolve("plain.bin").toFile();
        // The mismatch is not thrown: the future completes with an exception, whose message is
        // checked.
        assertEquals("MD5不匹配", MultiThreadDownloader.download(url("/plain"), dest, "0123").getFuture().join().getMessage());
        // The file is still written, and the 200 response without ranges produced the full
        // contents.
        assertArrayEquals(FILE, Files.readAllBytes(dest.toPath()));
    }

    @Test
    void streamedDownloadLetsGoOfEachSegmentOnceWritten() throws Throwable {
        List<WeakReference<byte[]>> written = new ArrayList<>();
        AtomicBoolean firstKept = new AtomicBoolean();
        // The sink keeps only weak references to the arrays it receives, so a cleared reference
        // shows the downloader no longer holds that segment.
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // On every write after the first, the collector gets up to 50 tries of 10 ms each
                // (about 0.5 s) to reclaim the first array.
                if (!written.isEmpty()) {
                    // a compiled frame, or a worker not yet back from its fetch, may hold the old segment a while
                    for (int i = 0; i < 50 && written.getFirst().get() != null; i++) {
                        System.gc();
                        LockSupport.parkNanos(10_000_000L);
                    }
                    firstKept.set(written.getFirst().get() != null);
                }
                written.add(new WeakReference<>(b));
            }
        };
        // The 104857601 bytes arrive as two writes: one 100 MiB segment and one more byte.
        MultiThreadDownloader.download(url("/big"), out).waitOrThrowThrowableIfFailed();
        assertEquals(2, written.size());
        assertFalse(firstKept.get(), "the written 100 MB segment is still held");
    }

    @Test
    void highSpeedDownloadOfAnOversizedPackStopsBeforeTheBody() throws Exception {
        // Runs the handler with highSpeedDownload enabled.
        HudTestSupport.config(gameDir, "highSpeedDownload", true);
        List<Long> downloaded = new ArrayList<>();
        HttpUtil.DownloadProgressListener listener = new HttpUtil.DownloadProgressListener() {
            public void requestStart() {
            }

            public void downloadStart(OptionalLong totalSize) {
            }

            public void downloadedBytes(long bytes) {
                downloaded.add(bytes);
            }

            public void requestFinished(boolean success) {
            }
        };
        // The handler is private and static, so it is looked up by its exact parameter list and
        // invoked with a null target.
        Method handler = MixinHttpUtilDownload.class.getDeclaredMethod("skydiao$downloadFile", Path.class, URL.class, Map.class, HashFunction.class,
                HashCode.class, int.class, Proxy.class, HttpUtil.DownloadProgressListener.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // 3 MB against a 1 MB limit
        assertThrows(InvocationTargetException.class, () -> handler.invoke(null, gameDir.resolve("packs"), URI.create(url("/plain")).toURL(), Map.of(),
                Hashing.sha1(), null, 1024 * 1024, Proxy.NO_PROXY, listener, new CallbackInfoReturnable<Path>("downloadFile", true)));
        // No progress was reported, so the download was rejected before any body bytes were
        // counted.
        assertEquals(List.of(), downloaded);
    }

    @Test
    void framebufferCaptureHandsAHeapCopyToTheCallback() {
        AtomicReference<ScreenshotUtils.CapturedFrame> frame = new AtomicReference<>();
        // A 4 × 2 target at four bytes per pixel gives 4 × 2 × 4 = 32 bytes.
        ScreenshotUtils.captureFramebuffer(new RenderTarget(4, 2), frame::set);
        assertEquals(32, frame.get().data().remaining());
        assertEquals(2, frame.get().toBufferedImage().getHeight());
    }

    @Test
    void renderCrashInAFrameIsCaughtAndFixed() throws Exception {
        // 这一帧的世界和HUD交给了本模组, 之后在半途中出错
        HudTestSupport.config(gameDir, "blockOverlay", true);
        // Ends the main level pass and renders the HUD with blockOverlay on, so this mod's hooks
        // have run in the frame before it fails.
        LevelRenderContext level = new LevelRenderContext(new PoseStack(), new LevelRenderState(), new SubmitNodeCollector());
        LevelRenderEvents.END_MAIN.invoker().endMain(level);
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor();
        HudElementRegistry.render(gui, null);
        // Leaves a pushed pose on both stacks and marks the window surface acquired, the state a
        // frame left half-done would be in.
        level.poseStack().pushPose();
        gui.pose().pushMatrix().translate(5, 5);
        host.mc.windowSurface().acquired = true;
        Operation<Void> crashingFrame = args -> {
            throw new IllegalStateException("render crash");
        };
        var handler = MixinGameRendererCrashRecovery.class.getDeclaredMethod("skydiao$recoverRender", DeltaTracker.class, boolean.class, Operation.class);
        handler.setAccessible(true);
        // invoke returns normally, so the handler caught the operation's exception instead of
        // passing it on.
        handler.invoke(new MixinGameRendererCrashRecovery(), null, true, crashingFrame);
        // Recovery empties the level pose stack, clears the GUI translation and releases the
        // window surface.
        assertTrue(level.poseStack().isEmpty());
        assertEquals(0f, gui.pose().m20);
        assertFalse(host.mc.windowSurface().isAcquired());
    }

    @Test
    void glassPanelIsQueuedWithRoomForItsGlow() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        BlurredRoundedSurface.draw(graphics, 10, 20, 100, 50, 6);
        // A panel with zero width is not queued, so only the first draw adds an element.
        BlurredRoundedSurface.draw(graphics, 10, 20, 0, 50, 6);
        assertEquals(1, graphics.guiRenderState.elements.size());
        GuiElementRenderState panel = graphics.guiRenderState.elements.getFirst();
        // The bounds grow by 8 on every side to make room for the glow: 10 - 8 = 2, 20 - 8 = 12,
        // 100 + 16 = 116, 50 + 16 = 66.
        assertEquals(new ScreenRectangle(2, 12, 116, 66), panel.bounds());
        assertTrue(BlurredRoundedSurface.isGlassGuiPipeline(panel.pipeline()));
    }
}
