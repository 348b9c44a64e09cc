/*
 * Plays an MP4 file into a Minecraft texture. A daemon thread opens a NativeVideoDecoder and
 * decodes each frame into the back one of two native RGBA buffers. It paces frames by their stream
 * timestamps and swaps the buffers under frameLock. On the client thread, the GUI and world render
 * methods create or replace the VideoTexture and upload the front buffer when a new frame is
 * flagged. While the video is not ready, has failed or is closed, they draw a black fill or a
 * shared 1x1 black texture instead. Optional Mp4Audio follows the video timestamp and is active
 * only while the video was rendered or kept alive within the last second, at the user volume times
 * a distance falloff.
 */
package pers.XiaoShadiao.skydiao.utils.renderutils;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.system.MemoryUtil;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.video.Mp4Audio;
import pers.XiaoShadiao.skydiao.utils.video.NativeVideoDecoder;

public final class Mp4Video implements AutoCloseable {
    /**
     * Opaque black in ARGB, used both for the GUI fill and for the single pixel of the shared
     * fallback texture.
     */
    private static final int BLACK = 0xFF000000;
    /**
     * One second in nanoseconds; the window isSoundActive allows since the last render or
     * keep-alive.
     */
    private static final long SOUND_ACTIVE_TIMEOUT_NANOS = 1_000_000_000L;
    /**
     * Shared across instances so each video gets its own texture path, shown in hex: the first is
     * "video/1" and the tenth is "video/a".
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1L);

    private final Identifier textureId;
    private final Path path;
    private final boolean loop;
    private final boolean audioEnabled;
    /**
     * Written by the decode thread once the stream is open and read by render-thread calls. It
     * stays null when audio is disabled, when close ran first, or when opening failed.
     */
    private volatile Mp4Audio audio;
    /**
     * Guards front, back, frameReady and uploaded, and the buffer reallocation together with the
     * width and height written beside it.
     */
    private final Object frameLock = new Object();
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * Counted down on each swap and again in the decode thread's finally, so the Mp4Audio that
     * waits on it is released even when no frame ever arrives.
     */
    private final CountDownLatch firstFrameReady = new CountDownLatch(1);

    private volatile boolean failed;
    private volatile boolean ready;
    private volatile int width;
    private volatile int height;
    private volatile long durationMicros;
    private volatile float volume = 1.0f;
    /**
     * NaN makes the first updateAudioVolume push a value to the audio whatever the volume is.
     */
    private volatile float lastAppliedVolume = Float.NaN;
    private volatile Vec3 distanceCenter;
    private volatile int distanceMaxDistance;
    private volatile long lastRenderNanos;
    private volatile long lastSoundKeepAliveNanos;
    /**
     * Timestamp in microseconds of the frame last moved to front; the audio reads it through a
     * supplier, and it is reset to 0 when the stream loops.
     */
    private volatile long currentTimestampMicros;

    /**
     * front holds the newest complete frame and back is what the decoder writes into; the two are
     * swapped under frameLock.
     */
    private ByteBuffer front;
    private ByteBuffer back;
    /**
     * frameReady marks a front frame not yet uploaded; uploaded records that the current texture
     * already holds a frame of the current size.
     */
    private boolean frameReady;
    private boolean uploaded;

    /**
     * Only touched on the client thread, in ensureTexture and in the task that close queues.
     */
    private VideoTexture texture;
    private Thread decodeThread;
    /**
     * Created lazily and shared by every instance; it is not released by close.
     */
    private static Identifier blackTextureId;

    public Mp4Video(Path path) {
        this(path, true, true);
    }

    public Mp4Video(Path path, boolean loop) {
        this(path, loop, true);
    }

    public Mp4Video(Path path, boolean loop, boolean audioEnabled) {
        this.path = path;
        this.loop = loop;
        this.audioEnabled = audioEnabled;
        this.textureId = Identifier.fromNamespaceAndPath("skydiao", "video/" + Long.toHexString(NEXT_ID.getAndIncrement()));
        // Without the native decoder no thread starts and failed stays set, so every render draws
        // black.
        if (!NativeVideoDecoder.isAvailable()) {
            this.failed = true;
            return;
        }
        this.decodeThread = new Thread(this::decodeLoop, "skydiao-mp4-" + this.textureId.getPath());
        this.decodeThread.setDaemon(true);
        this.decodeThread.setPriority(2);
        this.decodeThread.start();
    }

    /**
     * Runs on the decode thread until close, an error, or the end of a non-looping stream. Any
     * exit path sets failed except a close or a normal end.
     */
    private void decodeLoop() {
        NativeVideoDecoder decoder = new NativeVideoDecoder();
        try {
            if (!decoder.open(this.path)) {
                this.failed = true;
                return;
            }
            int videoWidth = decoder.width();
            int videoHeight = decoder.height();
            if (videoWidth <= 0 || videoHeight <= 0) {
                this.failed = true;
                return;
            }
            this.durationMicros = decoder.durationMicros();
            synchronized (this.frameLock) {
                this.width = videoWidth;
                this.height = videoHeight;
                // Four bytes per pixel, so a 1920x1080 video takes 8,294,400 bytes per buffer.
                this.front = MemoryUtil.memAlloc(videoWidth * videoHeight * 4);
                this.back = MemoryUtil.memAlloc(videoWidth * videoHeight * 4);
            }
            // Set only after both buffers exist, so renders that pass the ready check always see a
            // non-zero size.
            this.ready = true;
            // The closed check keeps audio from being created after close has run, because close
            // only closes audio it can already see.
            if (this.audioEnabled && !this.closed.get()) {
                this.audio = new Mp4Audio(this.path, this.loop, this::isSoundActive, () -> this.currentTimestampMicros, this.firstFrameReady);
                updateAudioVolume();
            }

            long firstTimestamp = -1L;
            long clockStart = 0L;
            while (!this.closed.get()) {
                long timestamp = decoder.decode(this.back);
                // -3: frame size changed, buffers must be reallocated
                if (timestamp == NativeVideoDecoder.FORMAT_CHANGED) {
                    if (!resizeBuffers(decoder)) {
                        this.failed = true;
                        return;
                    }
                    continue;
                }
                // -1: end of stream
                if (timestamp == NativeVideoDecoder.EOF) {
                    if (!this.loop) {
                        return;
                    }
                    // The audio reads 0 while the decoder seeks, and is asked to seek in step with
                    // the video.
                    this.currentTimestampMicros = 0L;
                    if (this.audio != null) {
                        this.audio.requestSeek(0L);
                    }
                    if (!decoder.seek(0L)) {
                        this.failed = true;
                        return;
                    }
                    // Reset because timestamps restart near zero after the seek; with the old
                    // anchor every frame would look late and play unpaced.
                    firstTimestamp = -1L;
                    continue;
                }
                // Any other negative code is treated as a decode error.
                if (timestamp < 0L) {
                    this.failed = true;
                    return;
                }

                // The first frame after start or a loop anchors stream time to the wall clock.
                if (firstTimestamp < 0L) {
                    firstTimestamp = timestamp;
                    clockStart = System.nanoTime();
                }
                // Timestamps are microseconds, scaled to nanoseconds. If the first timestamp is 0
                // at clock time T, a frame stamped 40,000 is due at T plus 40 ms.
                long dueNanos = clockStart + (timestamp - firstTimestamp) * 1_000L;
                long waitNanos = dueNanos - System.nanoTime();
                if (waitNanos > 0L) {
                    // Parking can return early when close interrupts the thread, so closed is
                    // checked before the frame is shown.
                    LockSupport.parkNanos(waitNanos);
                    if (this.closed.get()) {
                        return;
                    }
                } else if (waitNanos < -250_000_000L) {
                    // fell too far behind: resync the clock instead of racing to catch up
                    clockStart = System.nanoTime() - (timestamp - firstTimestamp) * 1_000L;
                }

                synchronized (this.frameLock) {
                    // The swap is under the lock so uploadIfNeeded never reads a buffer mid-write;
                    // the old front becomes the next decode target.
                    ByteBuffer swap = this.front;
                    this.front = this.back;
                    this.back = swap;
                    this.frameReady = true;
                    this.currentTimestampMicros = timestamp;
                    this.firstFrameReady.countDown();
                }
            }
        } catch (Throwable t) {
            this.failed = true;
            ToolList.getInstance().log.error("MP4 解码失败: " + this.path);
            ToolList.getInstance().log.catching(t);
        } finally {
            // Ensures the latch is released on every exit path, including failure before any
            // frame.
            this.firstFrameReady.countDown();
            decoder.close();
            // After a normal non-looping end the audio is left open; it is closed here only after
            // failure or close.
            if (this.audio != null && (this.failed || this.closed.get())) {
                this.audio.close();
            }
        }
    }

    /**
     * Called when the decoder reports a new frame size; false for an invalid size makes decodeLoop
     * fail. The same size keeps the buffers and current frame. A new size frees and reallocates
     * both buffers and clears the flags, so renders show black until the next frame.
     */
    private boolean resizeBuffers(NativeVideoDecoder decoder) {
        int newWidth = decoder.width();
        int newHeight = decoder.height();
        if (newWidth <= 0 || newHeight <= 0) {
            return false;
        }
        synchronized (this.frameLock) {
            if (newWidth == this.width && newHeight == this.height) {
                return true;
            }
            if (this.front != null) {
                MemoryUtil.memFree(this.front);
            }
            if (this.back != null) {
                MemoryUtil.memFree(this.back);
            }
            this.width = newWidth;
            this.height = newHeight;
            this.front = MemoryUtil.memAlloc(newWidth * newHeight * 4);
            this.back = MemoryUtil.memAlloc(newWidth * newHeight * 4);
            this.frameReady = false;
            this.uploaded = false;
            return true;
        }
    }

    /**
     * Registers textures with the texture manager, so it runs from the render methods on the
     * client thread. It reads width and height without the lock and does nothing until both are
     * known.
     */
    private void ensureTexture() {
        int videoWidth = this.width;
        int videoHeight = this.height;
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        VideoTexture current = this.texture;
        // After a change from 1280x720 to 1920x1080, for example, the old texture is released and
        // a new one is registered under the same id.
        if (current == null || current.width != videoWidth || current.height != videoHeight) {
            Minecraft mc = Minecraft.getInstance();
            if (current != null) {
                mc.getTextureManager().release(this.textureId);
                this.texture = null;
            }
            current = new VideoTexture("skydiao-video-" + this.textureId.getPath(), videoWidth, videoHeight);
            mc.getTextureManager().register(this.textureId, current);
            this.texture = current;
        }
    }

    /**
     * Draws into a GUI rectangle. Each call marks the video as rendered, which keeps its audio
     * active.
     */
    public void render(GuiGraphicsExtractor graphics, int x, int y, int renderWidth, int renderHeight) {
        markRendered();
        if (this.failed || this.closed.get() || !this.ready) {
            graphics.fill(x, y, x + renderWidth, y + renderHeight, BLACK);
            return;
        }

        ensureTexture();
        VideoTexture current = this.texture;
        if (current == null) {
            graphics.fill(x, y, x + renderWidth, y + renderHeight, BLACK);
            return;
        }

        // Black is drawn until the first frame of the current size has been uploaded.
        if (!uploadIfNeeded()) {
            graphics.fill(x, y, x + renderWidth, y + renderHeight, BLACK);
            return;
        }

        int videoWidth = this.width;
        int videoHeight = this.height;
        // The full frame is sampled and stretched to the rectangle, so the aspect ratio is not
        // kept here.
        graphics.blit(RenderPipelines.GUI_TEXTURED, this.textureId, x, y, 0.0f, 0.0f, renderWidth, renderHeight, videoWidth, videoHeight, videoWidth, videoHeight, -1);
    }

    public Identifier textureId() {
        return this.textureId;
    }

    /**
     * Submits custom geometry using the text render type, bound either to the video texture or to
     * the black one; vertexWriter supplies the vertices. Nothing is drawn only when the black
     * texture cannot be made.
     */
    public void submitWorld(LevelRenderContext context, PoseStack poseStack, BiConsumer<PoseStack.Pose, VertexConsumer> vertexWriter) {
        markRendered();
        Identifier renderTexture = prepareRenderTexture();
        if (renderTexture == null) {
            return;
        }
        RenderType renderType = RenderTypes.text(renderTexture);
        context.submitNodeCollector().submitCustomGeometry(poseStack, renderType, (pose, buffer) -> vertexWriter.accept(pose, buffer));
    }

    /**
     * Pushes a block-side pose, submits, then pops, keeping the shared pose stack balanced.
     */
    public void renderWorld(LevelRenderContext context, Vec3 blockPos, RenderUtils.SideDirection direction, RenderUtils.TopMode topMode,
                            BiConsumer<PoseStack.Pose, VertexConsumer> vertexWriter) {
        PoseStack poseStack = pushBlockSideTransform(context, blockPos, direction, topMode);
        this.submitWorld(context, poseStack, vertexWriter);
        poseStack.popPose();
    }

    public void renderWorld(LevelRenderContext context, Vec3 blockPos, RenderUtils.SideDirection direction, RenderUtils.TopMode topMode) {
        renderAspectFittedQuad(context, blockPos, 1.0f, 1.0f, direction, topMode);
    }

    public void renderWorld(LevelRenderContext context, Vec3 blockPos, float areaWidth, float areaHeight,
                            RenderUtils.SideDirection direction, RenderUtils.TopMode topMode) {
        renderAspectFittedQuad(context, blockPos, areaWidth, areaHeight, direction, topMode);
    }

    public void renderWorldStretch(LevelRenderContext context, Vec3 blockPos, float quadWidth, float quadHeight,
                                   RenderUtils.SideDirection direction, RenderUtils.TopMode topMode) {
        // Non-positive sizes fall back to a full unit quad.
        final float safeQuadWidth = quadWidth > 0.0f ? quadWidth : 1.0f;
        final float safeQuadHeight = quadHeight > 0.0f ? quadHeight : 1.0f;
        this.renderWorld(context, blockPos, direction, topMode, (pose, buffer) -> {
            // Centred in the unit square: a width of 0.5 spans x from 0.25 to 0.75.
            float x0 = (1.0f - safeQuadWidth) * 0.5f;
            float y0 = (1.0f - safeQuadHeight) * 0.5f;
            float x1 = x0 + safeQuadWidth;
            float y1 = y0 + safeQuadHeight;
            writeTexturedQuad(pose, buffer, x0, y0, x1, y1);
        });
    }

    /**
     * Fits the video inside the area while keeping its aspect ratio. A 16:9 video in a 1x1 area
     * has aspect 1.78 >= 1, so its height becomes 0.5625 and its width stays 1. A 9:16 video
     * instead gets a width of 0.5625. Before the size is known, the whole area is filled.
     */
    private void renderAspectFittedQuad(LevelRenderContext context, Vec3 blockPos, float areaWidth, float areaHeight,
                                        RenderUtils.SideDirection direction, RenderUtils.TopMode topMode) {
        float quadWidth = areaWidth > 0.0f ? areaWidth : 1.0f;
        float quadHeight = areaHeight > 0.0f ? areaHeight : 1.0f;
        int videoWidth = this.width;
        int videoHeight = this.height;
        if (videoWidth > 0 && videoHeight > 0) {
            float videoAspect = (float) videoWidth / videoHeight;
            float areaAspect = quadWidth / quadHeight;
            if (videoAspect >= areaAspect) {
                quadHeight = quadWidth / videoAspect;
            } else {
                quadWidth = quadHeight * videoAspect;
            }
        }

        final float finalWidth = quadWidth;
        final float finalHeight = quadHeight;
        this.renderWorld(context, blockPos, direction, topMode, (pose, buffer) -> {
            float x0 = (1.0f - finalWidth) * 0.5f;
            float y0 = (1.0f - finalHeight) * 0.5f;
            float x1 = x0 + finalWidth;
            float y1 = y0 + finalHeight;
            writeTexturedQuad(pose, buffer, x0, y0, x1, y1);
        });
    }

    /**
     * Emits one quad with white vertex colour and a fixed light value. v is 1 at y1 and 0 at y0,
     * mapping the image's top row to y0.
     */
    private static void writeTexturedQuad(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float x1, float y1) {
        float z = 0.9980469f;
        buffer.addVertex(pose, x0, y1, z).setColor(-1).setUv(0.0f, 1.0f).setLight(0xF000F0);
        buffer.addVertex(pose, x1, y1, z).setColor(-1).setUv(1.0f, 1.0f).setLight(0xF000F0);
        buffer.addVertex(pose, x1, y0, z).setColor(-1).setUv(1.0f, 0.0f).setLight(0xF000F0);
        buffer.addVertex(pose, x0, y0, z).setColor(-1).setUv(0.0f, 0.0f).setLight(0xF000F0);
    }

    /**
     * Pushes one pose the caller must pop. It moves to the block centre relative to the camera,
     * turns by the side angle about Y, then by the top angle about X, and returns to the block
     * corner. The final translate and 180° Z turn map a local point (x, y) to (1-x, 1-y), flipping
     * the unit square onto itself.
     */
    private static PoseStack pushBlockSideTransform(LevelRenderContext context, Vec3 blockPos, RenderUtils.SideDirection direction, RenderUtils.TopMode topMode) {
        PoseStack poseStack = context.poseStack();
        Vec3 camera = context.levelState().cameraRenderState.pos;
        poseStack.pushPose();
        poseStack.translate(-camera.x + blockPos.x + 0.5D, -camera.y + blockPos.y + 0.5D, -camera.z + blockPos.z + 0.5D);
        poseStack.rotateDegrees(Axis.YP, direction.getAngle());
        poseStack.rotateDegrees(Axis.XP, topMode.getAngle());
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        poseStack.translate(1.0F, 1.0F, 0.0F);
        poseStack.rotateDegrees(Axis.ZP, 180.0F);
        return poseStack;
    }

    /**
     * Falls back to the black texture when the video is not ready, failed, closed, has no texture,
     * or has no uploaded frame; returns null only if the black texture cannot be made.
     */
    private Identifier prepareRenderTexture() {
        if (this.failed || this.closed.get() || !this.ready) {
            return blackTextureId();
        }
        ensureTexture();
        if (this.texture == null || !uploadIfNeeded()) {
            return blackTextureId();
        }
        return this.textureId;
    }

    /**
     * Made on first use and cached statically; returns null while no client instance exists.
     */
    private static Identifier blackTextureId() {
        if (blackTextureId != null) {
            return blackTextureId;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return null;
        }
        NativeImage image = new NativeImage(1, 1, false);
        image.setPixel(0, 0, BLACK);
        Identifier id = Identifier.fromNamespaceAndPath("skydiao", "video/black");
        mc.getTextureManager().register(id, new DynamicTexture(() -> "skydiao-video-black", image));
        blackTextureId = id;
        return id;
    }

    /**
     * Uploads at most once per decoded frame. It returns whether the texture holds a frame, so
     * between frames it still returns true and the last frame is redrawn.
     */
    private boolean uploadIfNeeded() {
        synchronized (this.frameLock) {
            VideoTexture current = this.texture;
            // A texture made for the size before a resize waits for ensureTexture to replace it.
            if (this.frameReady && this.front != null && current != null
                    && current.width == this.width && current.height == this.height) {
                current.upload(this.front);
                this.frameReady = false;
                this.uploaded = true;
            }
            return this.uploaded;
        }
    }

    public boolean isFailed() {
        return this.failed;
    }

    public boolean isClosed() {
        return this.closed.get();
    }

    public boolean isReady() {
        // Closed is not considered here; use isClosed for that.
        return this.ready && !this.failed;
    }

    public int videoWidth() {
        return this.width;
    }

    public int videoHeight() {
        return this.height;
    }

    public long durationMicros() {
        return this.durationMicros;
    }

    public void setVolume(float volume) {
        // Clamped to the unit range, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        updateAudioVolume();
    }

    public float getVolume() {
        return this.volume;
    }

    /**
     * Lets audio keep playing without rendering; each call counts for one second, so it has to be
     * repeated.
     */
    public void keepPlaySound() {
        this.lastSoundKeepAliveNanos = System.nanoTime();
        updateAudioVolume();
    }

    public boolean isAudioAvailable() {
        return this.audio != null && !this.audio.isFailed();
    }

    public void setDistanceModeCenter(Vec3 center, int maxDistance) {
        // A null centre or a non-positive range turns distance falloff off.
        if (center == null || maxDistance <= 0) {
            this.distanceCenter = null;
            this.distanceMaxDistance = 0;
            updateAudioVolume();
            return;
        }
        this.distanceCenter = center;
        this.distanceMaxDistance = maxDistance;
        updateAudioVolume();
    }

    /**
     * Combines the user volume with the distance factor and sends it to the audio only when it
     * changed. Because render calls run this, the falloff follows the player each rendered frame.
     */
    private void updateAudioVolume() {
        if (this.audio == null) {
            return;
        }
        float effective = this.volume * (float) distanceVolumeFactor();
        effective = Math.max(0.0f, Math.min(1.0f, effective));
        float last = this.lastAppliedVolume;
        if (Float.isNaN(last) || Math.abs(effective - last) > 0.00000001f) {
            this.lastAppliedVolume = effective;
            this.audio.setVolume(effective);
        }
    }

    /**
     * Passed to Mp4Audio as its play condition; a timestamp of 0 means that event has never
     * happened.
     */
    private boolean isSoundActive() {
        long now = System.nanoTime();
        long lastRender = this.lastRenderNanos;
        if (lastRender != 0L && now - lastRender <= SOUND_ACTIVE_TIMEOUT_NANOS) {
            return true;
        }
        long lastKeepAlive = this.lastSoundKeepAliveNanos;
        return lastKeepAlive != 0L && now - lastKeepAlive <= SOUND_ACTIVE_TIMEOUT_NANOS;
    }

    /**
     * With maxDistance 60 the falloff starts at 10: distance 35 gives (60-35)/(60-10) = 0.5, and
     * 60 or more gives 0. Without a player the audio is silent.
     */
    private double distanceVolumeFactor() {
        Vec3 center = this.distanceCenter;
        int maxDistance = this.distanceMaxDistance;
        if (center == null || maxDistance <= 0) {
            return 1.0D;
        }
        if (ToolList.mc.player == null) {
            return 0.0D;
        }
        double distance = ToolList.mc.player.position().distanceTo(center);
        // full volume within the first sixth of the range, then linear falloff to zero
        double start = maxDistance / 6.0D;
        if (distance <= start) {
            return 1.0D;
        }
        if (distance >= maxDistance) {
            return 0.0D;
        }
        return (maxDistance - distance) / (maxDistance - start);
    }

    private void markRendered() {
        this.lastRenderNanos = System.nanoTime();
        updateAudioVolume();
    }

    @Override
    public void close() {
        // compareAndSet makes close run only once, however many times or threads call it.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        if (this.audio != null) {
            this.audio.close();
        }
        Thread thread = this.decodeThread;
        boolean canFreeBuffers = true;
        if (thread != null) {
            // The interrupt wakes a parked decode thread; the join waits at most two seconds.
            thread.interrupt();
            try {
                thread.join(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            canFreeBuffers = !thread.isAlive();
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a client instance neither the texture release nor the buffer freeing is
        // scheduled.
        if (mc == null) {
            return;
        }
        final boolean finalCanFreeBuffers = canFreeBuffers;
        // Queued on the client thread because the texture manager and the texture field belong to
        // it.
        mc.execute(() -> {
            if (this.texture != null) {
                mc.getTextureManager().release(this.textureId);
                this.texture = null;
            }
            // buffers are only freed once the decode thread is known to have stopped
            if (finalCanFreeBuffers) {
                synchronized (this.frameLock) {
                    if (this.front != null) {
                        MemoryUtil.memFree(this.front);
                        this.front = null;
                    }
                    if (this.back != null) {
                        MemoryUtil.memFree(this.back);
                        this.back = null;
                    }
                    this.frameReady = false;
                }
            }
        });
    }

    /**
     * A fixed-size GPU texture; ensureTexture replaces it instead of resizing it when the video
     * size changes.
     */
    private static final class VideoTexture extends AbstractTexture {
        private final int width;
        private final int height;

        private VideoTexture(String label, int width, int height) {
            this.width = width;
            this.height = height;
            GpuDevice device = RenderSystem.getDevice();
            // RGBA8 matches the four-byte-per-pixel layout of the decode buffers.
            this.texture = device.createTexture(label, 5, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
            this.textureView = device.createTextureView(this.texture);
        }

        private void upload(ByteBuffer rgba) {
            // clear resets position to 0 and limit to capacity, so the whole buffer is written no
            // matter where the decoder left its position.
            rgba.clear();
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(this.texture, rgba, 0, 0, 0, 0, this.width, this.height);
        }
    }
}
