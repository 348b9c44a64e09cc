// Stand-in for Minecraft's HttpUtil (host program, not rebuilt): file downloads with a hash-named cache.
package net.minecraft.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Map;
import java.util.OptionalLong;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger("HttpUtil");

    private static Path cachedFilePath(Path cacheDir, HashCode hash) {
        return cacheDir.resolve(hash.toString());
    }

    private static boolean checkExistingFile(Path path, HashFunction hashFunction, HashCode expected) throws IOException {
        return Files.exists(path) && hashFile(path, hashFunction).equals(expected);
    }

    private static HashCode hashFile(Path path, HashFunction hashFunction) throws IOException {
        return hashFunction.hashBytes(Files.readAllBytes(path));
    }

    private static void updateModificationTime(Path path) {
        try {
            Files.setLastModifiedTime(path, FileTime.from(Instant.now()));
        } catch (IOException e) {
            LOGGER.warn("Failed to update modification time of {}", path, e);
        }
    }

    /** The stand-in host downloads nothing; the project replaces this download through its mixin. */
    public static Path downloadFile(Path cacheDir, URL url, Map<String, String> headers, HashFunction hashFunction, HashCode expectedHash, int maxSize, Proxy proxy, DownloadProgressListener listener) {
        // Minecraft's real method first returns a cached file under cacheDir whose hash matches;
        // otherwise it downloads the file, checks its size and hash, and reports progress to the
        // listener. Here none of that happens.
        throw new IllegalStateException("the stand-in host downloads nothing: " + url);
    }

    public interface DownloadProgressListener {
        void requestStart();

        void downloadStart(OptionalLong totalSize);

        void downloadedBytes(long bytes);

        void requestFinished(boolean success);
    }
}
