/*
 * Wraps a native audio decoder that shares its library with NativeVideoDecoder, whose cached load
 * result isAvailable returns. A non-zero handle marks an open stream, and every accessor returns
 * 0, ERROR or false when none is open, so callers need not check isOpen first. decode writes audio
 * bytes into a direct buffer and returns their count or a status code.
 */
package pers.XiaoShadiao.skydiao.utils.video;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import org.lwjgl.system.MemoryUtil;

public final class NativeAudioDecoder implements AutoCloseable {

    /**
     * EOF uses 0, the same value as a zero-byte count; the negative values signal failures.
     */
    public static final int EOF = 0;
    public static final int ERROR = -1;
    public static final int FORMAT_CHANGED = -2;

    private long handle;

    public static boolean isAvailable() {
        return NativeVideoDecoder.isAvailable();
    }

    /**
     * Any stream already held is closed first, so reopening releases the old handle; false when
     * the library cannot load or the native open returns 0.
     */
    public boolean open(Path file) {
        close();
        if (!isAvailable()) {
            return false;
        }
        handle = nativeOpen(file.toAbsolutePath().toString());
        return handle != 0L;
    }

    public boolean isOpen() {
        return handle != 0L;
    }

    public int sampleRate() {
        return handle == 0L ? 0 : nativeSampleRate(handle);
    }

    public int channels() {
        return handle == 0L ? 0 : nativeChannels(handle);
    }

    public long durationMicros() {
        return handle == 0L ? 0L : nativeDurationMicros(handle);
    }

    public int decode(ByteBuffer target, int maxBytes) {
        // Returns ERROR for a closed decoder, a heap buffer, or a buffer smaller than maxBytes;
        // memAddress0 ignores the position, so data lands at index 0.
        if (handle == 0L || target == null || !target.isDirect() || maxBytes <= 0 || target.capacity() < maxBytes) {
            return ERROR;
        }
        return nativeDecode(handle, MemoryUtil.memAddress0(target), maxBytes);
    }

    public long timestampMicros() {
        return handle == 0L ? 0L : nativeTimestampMicros(handle);
    }

    public boolean seek(long positionMicros) {
        return handle != 0L && nativeSeek(handle, positionMicros);
    }

    @Override
    public void close() {
        if (handle != 0L) {
            nativeClose(handle);
            handle = 0L;
        }
    }

    private static native long nativeOpen(String path);

    private static native int nativeSampleRate(long handle);

    private static native int nativeChannels(long handle);

    private static native long nativeDurationMicros(long handle);

    private static native int nativeDecode(long handle, long address, int maxBytes);

    private static native long nativeTimestampMicros(long handle);

    private static native boolean nativeSeek(long handle, long positionMicros);

    private static native void nativeClose(long handle);
}
