/*
 * When highSpeedDownload is on, HttpUtil.downloadFile is replaced by the mod's
 * MultiThreadDownloader, and setting the return value cancels the vanilla method; otherwise the
 * vanilla code runs. The shadowed helpers keep the cache rules. A file named by the expected hash
 * is reused if it checks out, and otherwise replaced. Without an expected hash the data goes to a
 * temporary file that is hashed and moved to its hash-named path. Progress is polled every 10 ms.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.util.FileUtil;
import net.minecraft.util.HttpUtil;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.MultiThreadDownloader;
import pers.XiaoShadiao.skydiao.utils.ToolList;

@Mixin(HttpUtil.class)
public class MixinHttpUtilDownload {

    /**
     * These bind to HttpUtil's own logger and private helpers. The AssertionError bodies never
     * run.
     */
    @Shadow @Final private static Logger LOGGER;

    @Shadow
    private static Path cachedFilePath(Path cacheDir, HashCode sha1) {
        throw new AssertionError();
    }

    @Shadow
    private static boolean checkExistingFile(Path path, HashFunction hf, HashCode targetHash) throws IOException {
        throw new AssertionError();
    }

    @Shadow
    private static HashCode hashFile(Path path, HashFunction hf) throws IOException {
        throw new AssertionError();
    }

    @Shadow
    private static void updateModificationTime(Path path) {
        throw new AssertionError();
    }

    @Inject(method = "downloadFile", at = @At("HEAD"), cancellable = true)
    private static void skydiao$downloadFile(Path targetPath, URL url, Map<String, String> headers, HashFunction hf, HashCode expectedHash, int maxDownloadSize, Proxy proxy, HttpUtil.DownloadProgressListener listener, CallbackInfoReturnable<Path> cir) throws IOException {
        if (!ConfigManager.highSpeedDownload.getValue()) return;

        ToolList.getInstance().log.info("使用Skydiao高速下崽器下载文件: " + url + " 到 " + targetPath);

        listener.requestStart();
        Path cachedFilePath = null;

        if (expectedHash != null) {
            cachedFilePath = cachedFilePath(targetPath, expectedHash);
            boolean cacheHashed;
            try {
                cacheHashed = checkExistingFile(cachedFilePath, hf, expectedHash);
            } catch (IOException exception) {
                LOGGER.warn("Failed to check cached file {}", cachedFilePath, exception);
                // An I/O error while checking counts as a missing file, so the code goes on to
                // delete the file and download it again.
                cacheHashed = false;
            }

            if (cacheHashed) {
                LOGGER.info("Returning cached file since actual hash matches requested");
                listener.requestFinished(true);
                updateModificationTime(cachedFilePath);
                cir.setReturnValue(cachedFilePath);
                return;
            }

            LOGGER.warn("Existing file {} not found or had mismatched hash", cachedFilePath);

            try {
                Files.deleteIfExists(cachedFilePath);
            } catch (IOException exception) {
                // The listener is told of the failure before the exception leaves the method.
                listener.requestFinished(false);
                throw new UncheckedIOException("Failed to remove existing file " + cachedFilePath, exception);
            }
        }

        // targetPath is the cache directory, the parent of both the hash-named file and the
        // temporary file.
        FileUtil.createDirectoriesSafe(targetPath);

        Path temporaryPath = null;
        try {
            Path outputPath;
            if (cachedFilePath != null) {
                outputPath = cachedFilePath;
            } else {
                // Without an expected hash the final name is unknown until the data is hashed, so
                // the download goes to a temporary file in the same directory first.
                temporaryPath = Files.createTempFile(targetPath, "download", ".tmp");
                outputPath = temporaryPath;
            }

            var downloadInfo = MultiThreadDownloader.download(url.toString(), outputPath.toFile(), null, headers, maxDownloadSize).addToTitle();

            // Waits until the size is known or the download has ended, so downloadStart can report
            // a length when one exists.
            while (!downloadInfo.getFuture().isDone() && downloadInfo.getTotalByteSize() <= 0L) {
                Thread.sleep(10L);
            }

            long totalBytes = downloadInfo.getTotalByteSize();
            // A size of 0 or less is reported as unknown.
            listener.downloadStart(totalBytes > 0L ? OptionalLong.of(totalBytes) : OptionalLong.empty());

            long reportedBytes = 0L;
            // Reports progress only when the count has grown. For example, readings of 0, 4096,
            // 4096 and 8192 produce calls with 4096 and 8192 only.
            while (!downloadInfo.getFuture().isDone()) {
                long downloadedBytes = downloadInfo.getDownloadedByteSize();
                if (downloadedBytes > reportedBytes) {
                    reportedBytes = downloadedBytes;
                    listener.downloadedBytes(downloadedBytes);
                }
                Thread.sleep(10L);
            }

            // The last chunk can land between polls, so the final count is sent once more if it is
            // larger.
            long finalBytes = downloadInfo.getDownloadedByteSize();
            if (finalBytes > reportedBytes) {
                listener.downloadedBytes(finalBytes);
            }

            Throwable throwable = downloadInfo.getFuture().join();
            if (throwable != null) {
                throw new IOException("Failed to download file " + url, throwable);
            }

            // Checks the larger of the announced and received sizes. For example, 5,000,000
            // announced and 5,200,000 received against a limit of 5,100,000 gives 5,200,000, so
            // the file is deleted and the download rejected.
            long resultSize = Math.max(totalBytes, finalBytes);
            if (resultSize > maxDownloadSize) {
                Files.deleteIfExists(outputPath);
                throw new IOException("Filesize is bigger than maximum allowed (file is " + resultSize + ", limit is " + maxDownloadSize + ")");
            }

            Path finalPath;
            if (cachedFilePath != null) {
                // With an expected hash the data went straight to its final name, so it is hashed
                // in place and must match.
                HashCode actualHash = hashFile(cachedFilePath, hf);
                if (!actualHash.equals(expectedHash)) {
                    throw new IOException("Hash of downloaded file (" + actualHash + ") did not match requested (" + expectedHash + ")");
                }
                finalPath = cachedFilePath;
            } else {
                HashCode actualHash = hashFile(temporaryPath, hf);
                // The actual hash picks the cache name. If a valid file already exists there, it
                // is kept, only its modification time is refreshed, and the temporary file is
                // deleted below.
                finalPath = cachedFilePath(targetPath, actualHash);
                if (!checkExistingFile(finalPath, hf, actualHash)) {
                    Files.move(temporaryPath, finalPath, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    updateModificationTime(finalPath);
                }
            }

            listener.requestFinished(true);
            cir.setReturnValue(finalPath);
        } catch (Throwable throwable) {
            listener.requestFinished(false);
            throw new IllegalStateException("Failed to download file " + url, throwable);
        } finally {
            // Runs on success and on failure. After a move the temporary file is already gone, and
            // a failed delete is ignored.
            if (temporaryPath != null) {
                try {
                    Files.deleteIfExists(temporaryPath);
                } catch (IOException ignored) {
                }
            }
        }
    }
}
