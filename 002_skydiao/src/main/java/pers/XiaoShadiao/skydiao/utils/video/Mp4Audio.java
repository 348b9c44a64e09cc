/*
 * Plays the audio track of a media file on its own background daemon thread. It decodes 16-bit
 * sample chunks through NativeAudioDecoder and writes them to an OpenAL output device. The
 * constructor starts the thread at once, and run owns the decoder, the direct buffer and the
 * device, releasing all three when it ends. Other threads reach it only through volatile fields
 * and atomics: requestSeek posts a target, setVolume stores and forwards a volume, and close sets
 * the closed flag and interrupts. With a timestamp supplier, playback starts at the video clock's
 * position and is pushed forward whenever audio falls behind it.
 */
package pers.XiaoShadiao.skydiao.utils.video;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.lwjgl.system.MemoryUtil;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.musicplayer.OpenAlAudioDevice;

public final class Mp4Audio implements AutoCloseable {

    /**
     * Size of the direct decode buffer and the most bytes asked of one decode call; 16384 bytes
     * hold 8192 16-bit samples.
     */
    private static final int MAX_BYTES = 16384;
    private static final long INACTIVE_POLL_NANOS = 50_000_000L;
    private static final long LOOP_POLL_NANOS = 20_000_000L;
    /**
     * Audio may trail the video clock by up to 50 ms before maybeResync seeks forward; audio
     * running ahead of the video is not corrected.
     */
    private static final long RESYNC_LAG_THRESHOLD_MICROS = 50_000L;
    private static final long RESYNC_CHECK_INTERVAL_NANOS = 250_000_000L;

    private final Path path;
    private final boolean loop;
    private final BooleanSupplier activeSupplier;
    private final LongSupplier timestampSupplier;
    private final CountDownLatch videoFrameReady;
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * -1 means no seek is pending; requestSeek stores 0 or more, and the loop takes it with
     * getAndSet(-1).
     */
    private final AtomicLong pendingSeekMicros = new AtomicLong(-1L);
    /**
     * Released when the first chunk is written, or in the finally block when run ends for any
     * reason, so awaitReady never waits on a finished thread.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile boolean failed;
    private volatile boolean started;
    private volatile float appliedVolume = 1.0f;
    private volatile int sampleRate;
    private volatile int channels;
    /**
     * Non-null only while run holds an output device, so setVolume on another thread can reach it.
     */
    private volatile OpenAlAudioDevice device;
    private Thread thread;
    /**
     * Microsecond position just past the last chunk written; read and written only by the audio
     * thread.
     */
    private long audioDecodedEndMicros;
    private long lastResyncCheckNanos;
    private long bytesPerSecond;

    public Mp4Audio(Path path, boolean loop) {
        this(path, loop, null, null, null);
    }

    /**
     * Each of the last three arguments may be null: a null activeSupplier means always active, a
     * null timestampSupplier turns off video following and resync, and a null latch skips the
     * first-frame wait.
     */
    public Mp4Audio(Path path, boolean loop, BooleanSupplier activeSupplier,
                    LongSupplier timestampSupplier, CountDownLatch videoFrameReady) {
        this.path = path;
        this.loop = loop;
        this.activeSupplier = activeSupplier;
        this.timestampSupplier = timestampSupplier;
        this.videoFrameReady = videoFrameReady;
        // The thread starts inside the constructor, after every field it reads has been assigned;
        // as a daemon it does not keep the JVM alive.
        this.thread = new Thread(this::run, "skydiao-mp4-audio");
        this.thread.setDaemon(true);
        this.thread.setPriority(2);
        this.thread.start();
    }

    private void run() {
        NativeAudioDecoder decoder = new NativeAudioDecoder();
        ByteBuffer buffer = null;
        OpenAlAudioDevice output = null;
        try {
            if (!decoder.open(path)) {
                failed = true;
                return;
            }
            sampleRate = decoder.sampleRate();
            channels = decoder.channels();
            // Only mono or stereo streams are accepted; any other channel count, or a non-positive
            // rate, marks the stream failed.
            if (sampleRate <= 0 || (channels != 1 && channels != 2)) {
                failed = true;
                return;
            }
            // For example 48000 Hz stereo gives 48000 * 2 * 2 = 192000 bytes per second, used to
            // turn byte counts into microseconds.
            bytesPerSecond = (long) sampleRate * channels * Short.BYTES;
            output = new OpenAlAudioDevice(sampleRate, channels);
            // Published before the stored volume is read, so a setVolume call in between is not
            // lost.
            device = output;
            output.setVolume(appliedVolume);
            output.open();
            buffer = MemoryUtil.memAlloc(MAX_BYTES);
            short[] samples = new short[MAX_BYTES / Short.BYTES];
            awaitFirstFrame();
            boolean playback = false;
            boolean loopWaiting = false;
            while (!closed.get()) {
                // While inactive, any playing audio is stopped and cleared, and the state is
                // polled every 50 ms.
                boolean active = activeSupplier == null || activeSupplier.getAsBoolean();
                if (!active) {
                    if (playback) {
                        output.pauseAndClear();
                        playback = false;
                    }
                    LockSupport.parkNanos(INACTIVE_POLL_NANOS);
                    continue;
                }
                // getAndSet consumes the request, so each posted seek is handled once; a newer
                // request overwrites one not yet taken.
                long pending = pendingSeekMicros.getAndSet(-1L);
                if (pending >= 0) {
                    long videoTarget = timestampSupplier == null ? 0L
                            : Math.max(0L, timestampSupplier.getAsLong());
                    long target = pending;
                    // A seek to 0 while the video clock is past 0 follows the video instead:
                    // pending 0 with the clock at 3_000_000 seeks to 3 s.
                    if (target == 0L && videoTarget > 0L) {
                        target = videoTarget;
                    }
                    output.pauseAndClear();
                    decoder.seek(target);
                    alignAfterSeek(decoder, buffer, target);
                    audioDecodedEndMicros = target;
                    lastResyncCheckNanos = System.nanoTime();
                    playback = true;
                    loopWaiting = false;
                }
                // After end of stream in loop mode, the thread idles here until a requestSeek
                // restarts it.
                if (loopWaiting) {
                    LockSupport.parkNanos(LOOP_POLL_NANOS);
                    continue;
                }
                // Starting or resuming: seek to the video clock, or decode on from the decoder's
                // current position when the clock reads 0 or no supplier exists.
                if (!playback) {
                    if (!started) {
                        awaitFirstFrame();
                    }
                    long target = timestampSupplier == null ? 0L : Math.max(0L, timestampSupplier.getAsLong());
                    if (target > 0L) {
                        decoder.seek(target);
                        alignAfterSeek(decoder, buffer, target);
                    }
                    audioDecodedEndMicros = target;
                    lastResyncCheckNanos = System.nanoTime();
                    playback = true;
                }
                int read = decoder.decode(buffer, MAX_BYTES);
                if (read == NativeAudioDecoder.FORMAT_CHANGED) {
                    if (decoder.sampleRate() != sampleRate || decoder.channels() != channels) {
                        failed = true;
                        break;
                    }
                    continue;
                }
                // Because EOF is defined as 0, a zero-byte result takes this branch; with loop
                // set, playback stops and waits for a seek, otherwise the loop ends.
                if (read == NativeAudioDecoder.EOF) {
                    if (loop) {
                        output.pauseAndClear();
                        playback = false;
                        loopWaiting = true;
                        continue;
                    }
                    break;
                }
                if (read < 0) {
                    failed = true;
                    break;
                }
                if (read == 0) {
                    continue;
                }
                long timestampMicros = decoder.timestampMicros();
                int shorts = read / Short.BYTES;
                // The native call writes from the buffer's base address without moving its
                // position, so the limit is set to the bytes read before viewing them as shorts.
                buffer.clear();
                buffer.limit(read);
                buffer.asShortBuffer().get(samples, 0, shorts);
                output.write(samples, 0, shorts);
                // For example 19200 bytes at 192000 bytes per second add 100_000 µs to the chunk's
                // start timestamp.
                audioDecodedEndMicros = timestampMicros + (long) read * 1_000_000L / bytesPerSecond;
                if (!started) {
                    started = true;
                    lastResyncCheckNanos = System.nanoTime();
                    ready.countDown();
                }
                maybeResync(decoder, buffer, output);
            }
            // Queued audio is flushed only when the loop ended by itself or on failure, not after
            // close.
            if (!closed.get()) {
                output.flush();
            }
        } catch (Throwable t) {
            failed = true;
            ToolList.getInstance().log.error("MP4 音频解码失败: " + path);
            ToolList.getInstance().log.catching(t);
        } finally {
            ready.countDown();
            if (buffer != null) {
                MemoryUtil.memFree(buffer);
            }
            decoder.close();
            if (output != null) {
                output.close();
            }
            device = null;
        }
    }

    /**
     * Waits at most 500 ms; a timeout or a missing latch lets playback start anyway. An interrupt
     * from close restores the flag and returns at once.
     */
    private void awaitFirstFrame() {
        if (videoFrameReady == null) {
            return;
        }
        try {
            videoFrameReady.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Every 250 ms at most, compares the video clock with audioDecodedEndMicros: video at
     * 2_100_000 and audio at 2_000_000 lag by 100_000, more than 50_000, so buffered audio is
     * cleared and the decoder jumps to 2_100_000. If the seek fails, the cleared audio is not
     * replaced and decoding continues from the old position.
     */
    private void maybeResync(NativeAudioDecoder decoder, ByteBuffer buffer, OpenAlAudioDevice output) {
        if (timestampSupplier == null || !started || closed.get()) {
            return;
        }
        long now = System.nanoTime();
        // A zero stamp counts as unset, so the interval starts from now.
        if (lastResyncCheckNanos == 0L) {
            lastResyncCheckNanos = now;
            return;
        }
        if (now - lastResyncCheckNanos < RESYNC_CHECK_INTERVAL_NANOS) {
            return;
        }
        lastResyncCheckNanos = now;
        long videoMicros = Math.max(0L, timestampSupplier.getAsLong());
        if (videoMicros <= 0L) {
            return;
        }
        long lag = videoMicros - audioDecodedEndMicros;
        if (lag <= RESYNC_LAG_THRESHOLD_MICROS) {
            return;
        }
        output.pauseAndClear();
        if (!decoder.seek(videoMicros)) {
            return;
        }
        alignAfterSeek(decoder, buffer, videoMicros);
        audioDecodedEndMicros = videoMicros;
    }

    /**
     * Decodes and discards chunks after a seek until one reaches the target, including that chunk,
     * so output resumes with the next one. It stops at end of stream, on any error code, or after
     * 500 chunks, which at 16384 bytes and 192000 bytes per second is about 42 s of audio.
     */
    private void alignAfterSeek(NativeAudioDecoder decoder, ByteBuffer buffer, long targetMicros) {
        if (targetMicros <= 0L || sampleRate <= 0 || channels <= 0) {
            return;
        }
        long bytesPerSecond = (long) sampleRate * channels * Short.BYTES;
        for (int i = 0; i < 500; i++) {
            int read = decoder.decode(buffer, MAX_BYTES);
            if (read <= 0) {
                return;
            }
            long timestamp = decoder.timestampMicros();
            long chunkMicros = (long) read * 1_000_000L / bytesPerSecond;
            // A chunk starting at 990_000 µs and lasting 42_666 µs ends past a target of
            // 1_000_000, so alignment stops here.
            if (timestamp + chunkMicros >= targetMicros) {
                return;
            }
        }
    }

    /**
     * Negative times become 0, and 0 makes the loop follow the video clock if it is past 0. A
     * request made while inactive waits until playback is active again.
     */
    public void requestSeek(long micros) {
        pendingSeekMicros.set(Math.max(0L, micros));
    }

    /**
     * True once the first chunk has been written or the thread has ended, so check isStarted and
     * isFailed; false on timeout or interrupt.
     */
    public boolean awaitReady(long timeoutMillis) {
        try {
            return ready.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Clamped to 0..1 and stored before the device is read, so a device that run publishes later
     * still gets the value.
     */
    public void setVolume(float volume) {
        appliedVolume = Math.max(0.0f, Math.min(1.0f, volume));
        OpenAlAudioDevice current = device;
        if (current != null) {
            current.setVolume(appliedVolume);
        }
    }

    @Override
    public void close() {
        // Only the first call acts. The interrupt wakes parkNanos and the first-frame wait, and
        // the join gives run up to 2 s to release native resources.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        Thread current = thread;
        if (current != null) {
            current.interrupt();
            try {
                current.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
