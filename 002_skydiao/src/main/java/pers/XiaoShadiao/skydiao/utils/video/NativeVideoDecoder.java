/*
 * Extracts a bundled native decoder library into the game directory, loads it once per JVM, and
 * wraps one native video stream handle per instance. isAvailable caches the load result under the
 * class lock, so extraction and loading run once and a failure is not retried; NativeAudioDecoder
 * uses the same result. open replaces any held handle, close releases it, and every accessor
 * returns 0, false or ERROR while none is open.
 */
package pers.XiaoShadiao.skydiao.utils.video;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.lwjgl.system.MemoryUtil;

import pers.XiaoShadiao.skydiao.utils.ToolList;

public final class NativeVideoDecoder implements AutoCloseable {

    /**
     * Status codes returned by decode instead of a normal result; they are numbered differently
     * from NativeAudioDecoder's codes.
     */
    public static final long EOF = -1L;
    public static final long ERROR = -2L;
    public static final long FORMAT_CHANGED = -3L;

    private static final String DLL_RESOURCE = "/assets/skydiao/native/win64/skydiao_mfvideo.dll";
    /**
     * Null until the first isAvailable call, then fixed for the life of the JVM.
     */
    private static Boolean available;
    private static boolean loadErrorLogged;

    private long handle;

    public static synchronized boolean isAvailable() {
        if (available == null) {
            available = tryLoad();
        }
        return available;
    }

    /**
     * Only 64-bit Windows is accepted. System.load needs a file path, so the classpath resource is
     * copied out first, and the copy is rewritten only when missing or different in size or
     * content, letting a matching copy be reused.
     */
    private static boolean tryLoad() {
        try {
            String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
            if (!osName.contains("win") || !(arch.equals("amd64") || arch.equals("x86_64"))) {
                return false;
            }
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null) {
                return false;
            }
            Path nativeDir = minecraft.gameDirectory.toPath().resolve("skydiao").resolve("native");
            Files.createDirectories(nativeDir);
            Path target = nativeDir.resolve("skydiao_mfvideo.dll");
            try (InputStream stream = NativeVideoDecoder.class.getResourceAsStream(DLL_RESOURCE)) {
                if (stream == null) {
                    return false;
                }
                byte[] bytes = stream.readAllBytes();
                boolean changed = !Files.isRegularFile(target)
                        || Files.size(target) != bytes.length
                        || !Arrays.equals(Files.readAllBytes(target), bytes);
                if (changed) {
                    Files.write(target, bytes);
                }
            }
            System.load(target.toAbsolutePath().toString());
            return true;
        } catch (Throwable t) {
            if (!loadErrorLogged) {
                loadErrorLogged = true;
                ToolList.getInstance().log.error("无法加载 Media Foundation 视频解码器");
                ToolList.getInstance().log.catching(t);
            }
            return false;
        }
    }

    /**
     * Any stream already held is closed first; false when the library cannot load or the native
     * open returns 0.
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

    public int width() {
        return handle == 0L ? 0 : nativeWidth(handle);
    }

    public int height() {
        return handle == 0L ? 0 : nativeHeight(handle);
    }

    public long durationMicros() {
        return handle == 0L ? 0L : nativeDurationMicros(handle);
    }

    /**
     * Returns ERROR for a closed decoder or a heap buffer; memAddress includes the buffer's
     * position, and no capacity is passed to native code.
     */
    public long decode(ByteBuffer target) {
        if (handle == 0L || target == null || !target.isDirect()) {
            return ERROR;
        }
        return nativeDecode(handle, MemoryUtil.memAddress(target));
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

    private static native int nativeWidth(long handle);

    private static native int nativeHeight(long handle);

    private static native long nativeDurationMicros(long handle);

    private static native long nativeDecode(long handle, long address);

    private static native boolean nativeSeek(long handle, long positionMicros);

    private static native void nativeClose(long handle);
}
