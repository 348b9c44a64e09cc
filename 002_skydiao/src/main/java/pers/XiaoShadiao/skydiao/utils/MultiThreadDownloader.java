/*
 * Downloads an HTTP resource into a file or an output stream on a shared daemon executor, and
 * reports progress through a DownloadInfo whose future completes with null on success or with the
 * failure. A one-byte range probe picks the path: a server answering 206 gets parallel range
 * requests, and one answering 200 gets a single plain streaming GET. For parallel downloads the
 * resource is cut into 100 MiB segments. Worker threads take whole segments from a queue and fetch
 * them in 1 MiB pieces; once the queue is empty, an idle worker steals half of the largest
 * unclaimed tail of another segment. File output writes each piece at its absolute offset, while
 * stream output buffers segments in memory and writes them strictly by index within a small
 * window; every request goes through open, which follows redirects by hand and remembers the final
 * URL.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MultiThreadDownloader {

    public static final Logger log = LogManager.getLogger();
    /**
     * Named logger for per-thread segment traces and the final completion line.
     */
    private static final Logger DEBUG_LOG = LogManager.getLogger("Multi Thread Downloader");
    private static final int BUFFER_SIZE = 256 * 1024;
    /**
     * Retry limits used by fetchSegment: up to 12 counted failures per range with a back-off of 2
     * seconds per attempt capped at 30, plus up to 5 immediate retries for dropped keep-alive
     * connections.
     */
    private static final int MAX_RETRY = 12;
    private static final int MAX_BACKOFF_SECONDS = 30;
    private static final int MAX_STALE_RETRY = 5;
    /**
     * Redirect hops open follows before giving up; a 429 answer anywhere waits 10 s and retries
     * without counting an attempt.
     */
    private static final int MAX_REDIRECTS = 10;
    private static final long TOO_MANY_REQUESTS_WAIT_MILLIS = 10_000L;
    /**
     * Segments are 100 MiB. Ordered stream downloads hold whole segment buffers in memory, and 256
     * MiB / 100 MiB gives a window of 2 segments.
     */
    private static final long MAX_CHUNK_SIZE = 100L * 1024L * 1024L;
    private static final long STREAM_BUFFER_BUDGET = 256L * 1024L * 1024L;
    /**
     * Owners fetch their segment 1 MiB at a time, so the rest stays stealable; a tail of at most 2
     * × 1024 bytes is stolen whole rather than split.
     */
    private static final long PIECE_BYTES = 1024L * 1024L;
    private static final long MIN_STEAL_BYTES = 1024L;
    /**
     * Cached pool of daemon threads that runs each download call, so pending downloads do not keep
     * the JVM alive.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "MultiThreadDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private MultiThreadDownloader() {
    }

    /**
     * Progress handle shared between the caller and the download threads. Its future never
     * completes exceptionally: it carries the failure as its value, or null.
     */
    public final static class DownloadInfo implements IDownloadProcess {

        private CompletableFuture<Throwable> future;
        /**
         * Volatile so callers polling from other threads see the latest values.
         */
        private volatile long totalByteSize;
        private volatile long downloadedByteSize;

        public CompletableFuture<Throwable> getFuture() {
            return future;
        }

        @Override
        public long getTotalByteSize() {
            return totalByteSize;
        }

        @Override
        public long getDownloadedByteSize() {
            return downloadedByteSize;
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public boolean isMaxByteSizeUnknown() {
            // An unknown length (a Content-Length of -1) is clamped to 0 by setTotal, so it reads
            // as unknown here.
            return totalByteSize <= 0L;
        }

        private void setTotal(long total) {
            this.totalByteSize = Math.max(0L, total);
        }

        /**
         * Synchronized because several segment workers add at once; fetchRange also passes
         * negative counts to undo the bytes of a failed attempt.
         */
        private synchronized void addDownloaded(long bytes) {
            this.downloadedByteSize += bytes;
        }

        /**
         * Blocks until the download ends and rethrows the recorded failure, if any.
         */
        public void waitOrThrowThrowableIfFailed() throws Throwable {
            Throwable result = future.join();
            if (result != null) {
                throw result;
            }
        }

        /**
         * Same wait, but throwables that are not Exceptions, such as Errors, are wrapped in a
         * RuntimeException.
         */
        public void waitOrThrowExceptionIfFailed() throws Exception {
            Throwable result = future.join();
            if (result instanceof Exception ex) {
                throw ex;
            } else if (result != null) {
                throw new RuntimeException(result);
            }
        }

        @SuppressWarnings("UnusedReturnValue")
        @Override
        public DownloadInfo addToTitle() {
            IDownloadProcess.super.addToTitle();
            return this;
        }

    }

    public static DownloadInfo download(String url, File dest) {
        return download(url, dest, null, null);
    }

    public static DownloadInfo download(String url, File dest, String md5) {
        return download(url, dest, md5, null);
    }

    public static DownloadInfo download(String url, File dest, String md5, Map<String, String> headers) {
        return download(url, dest, md5, headers, Long.MAX_VALUE);
    }

    /**
     * Starts the download on the shared executor and returns at once. Any exception from
     * downloadToFile is logged by fail and becomes the future's value instead of propagating.
     */
    public static DownloadInfo download(String url, File dest, String md5, Map<String, String> headers, long maxSize) {
        Objects.requireNonNull(url, "url");
        Objects.requireNonNull(dest, "dest");

        DownloadInfo info = new DownloadInfo();
        info.future = CompletableFuture.supplyAsync(() -> {
            try {
                return downloadToFile(url, dest, md5, headers, maxSize, info);
            } catch (Throwable t) {
                return fail(url, t);
            }
        }, DOWNLOAD_EXECUTOR);
        return info;
    }

    public static DownloadInfo download(String url, OutputStream dest) {
        return download(url, dest, null);
    }

    /**
     * The stream is written only by the download thread; it is flushed at the end but never closed
     * here.
     */
    public static DownloadInfo download(String url, OutputStream dest, Map<String, String> headers) {
        Objects.requireNonNull(url, "url");
        Objects.requireNonNull(dest, "dest");

        DownloadInfo info = new DownloadInfo();
        info.future = CompletableFuture.supplyAsync(() -> {
            try {
                return downloadToStream(url, dest, headers, info);
            } catch (Throwable t) {
                return fail(url, t);
            }
        }, DOWNLOAD_EXECUTOR);
        return info;
    }

    private static Throwable downloadToFile(
            String url,
            File dest,
            String md5,
            Map<String, String> headers,
            long maxSize,
            DownloadInfo info
    ) throws Exception {
        // An existing file whose MD5 already matches is reported as fully downloaded without any
        // request. With a null md5, verify is false, so the file is always fetched.
        if (verify(dest, md5)) {
            info.setTotal(dest.length());
            info.addDownloaded(dest.length());
            return null;
        }

        // Creates the file and its missing parent folders up front so the later writers can open
        // it.
        if (!dest.exists()) {
            File parentFile = dest.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            //noinspection ResultOfMethodCallIgnored
            dest.createNewFile();
        }

        Endpoint endpoint = new Endpoint(url);
        Probe probe = probe(endpoint, headers);
        info.setTotal(probe.total);
        // The limit is checked against the probed total before anything is written; this error is
        // returned as the value without passing through fail.
        if (probe.total > maxSize) {
            return new IOException("文件大小超过上限: " + probe.total + " > " + maxSize);
        }

        if (probe.rangeSupported) {
            try (RandomAccessFile raf = new RandomAccessFile(dest, "rw");
                 FileChannel channel = raf.getChannel()) {
                // Pre-sizing the file lets segments be written at their absolute positions in any
                // order; force flushes to disk before the MD5 check reads the file back.
                raf.setLength(probe.total);

                Throwable failure = downloadSegments(endpoint, probe.total, channel, info, headers);
                if (failure != null) {
                    return fail(url, failure);
                }
                channel.force(true);
            }
        } else {
            // Without range support the whole body is streamed, truncating whatever the file held.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
                downloadWhole(endpoint, out, info, headers, maxSize);
            }
        }

        if (md5 != null && !md5.isBlank() && !verify(dest, md5)) {
            return new IOException("MD5不匹配");
        }
        return null;
    }

    private static Throwable downloadToStream(
            String url,
            OutputStream dest,
            Map<String, String> headers,
            DownloadInfo info
    ) throws Exception {
        Endpoint endpoint = new Endpoint(url);
        Probe probe = probe(endpoint, headers);
        info.setTotal(probe.total);

        // A server without range support is streamed directly, with no size limit.
        if (!probe.rangeSupported) {
            downloadWhole(endpoint, dest, info, headers, Long.MAX_VALUE);
            return null;
        }

        Throwable failure = downloadSegmentsInOrder(endpoint, probe.total, dest, info, headers);
        return failure == null ? null : fail(url, failure);
    }

    /**
     * Fetches all segments in parallel straight into the file channel. Returns the first worker
     * failure, or null once every job has finished.
     */
    private static Throwable downloadSegments(
            Endpoint endpoint,
            long total,
            FileChannel channel,
            DownloadInfo info,
            Map<String, String> headers
    ) {
        int threads = threadCount();
        long chunk = MAX_CHUNK_SIZE;
        // Example: a 250 MiB resource gives three segments, [0,100), [100,200) and [200,250) MiB,
        // served by one worker per available processor.
        int count = segmentCount(total, chunk);
        if (count == 0) {
            return null;
        }

        SegmentScheduler scheduler = new SegmentScheduler(
                endpoint, total, count, chunk, info, false, headers,
                (task, offset, data) -> {
                    // Positional writes leave the channel position alone, so workers can write at
                    // once; the loop covers partial writes.
                    long writePos = task.start + offset;
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    while (buffer.hasRemaining()) {
                        writePos += channel.write(buffer, writePos);
                    }
                }
        );
        // Unordered mode costs no memory per segment, so every segment is queued before the
        // workers start.
        scheduler.openWindow(Integer.MAX_VALUE);

        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            for (int i = 0; i < threads; i++) {
                pool.submit(() -> runWorker(scheduler));
            }
            scheduler.waitAllDone();
            return scheduler.error();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return e;
        } finally {
            // Runs even after an error or interrupt, so idle workers leave their wait loop before
            // the pool is shut down.
            scheduler.markFinished();
            pool.shutdownNow();
        }
    }

    /**
     * Streams segments to dest in index order while later segments download in parallel; each
     * segment waits in its own byte array until its turn.
     */
    private static Throwable downloadSegmentsInOrder(
            Endpoint endpoint,
            long total,
            OutputStream dest,
            DownloadInfo info,
            Map<String, String> headers
    ) throws IOException {
        int threads = threadCount();
        long chunk = MAX_CHUNK_SIZE;
        int count = segmentCount(total, chunk);
        if (count == 0) {
            dest.flush();
            return null;
        }

        // With 100 MiB chunks, 256 MiB / 100 MiB is 2 and threads × 2 is at least 2, so the window
        // is 2: at most two unwritten segment buffers, about 200 MiB, exist at once.
        int window = (int) Math.max(2L, Math.min(threads * 2L, STREAM_BUFFER_BUDGET / chunk));
        SegmentScheduler scheduler = new SegmentScheduler(
                endpoint, total, count, chunk, info, true, headers,
                (task, offset, data) -> System.arraycopy(data, 0, task.buffer, (int) offset, data.length)
        );

        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            scheduler.openWindow(window);
            for (int i = 0; i < threads; i++) {
                pool.submit(() -> runWorker(scheduler));
            }

            // Segments can finish out of order; early ones wait in ready, keyed by index, until
            // written reaches them.
            Map<Integer, SegmentTask> ready = new HashMap<>();
            int written = 0;
            while (written < count) {
                Throwable failure = scheduler.error();
                if (failure != null) {
                    return failure;
                }

                SegmentTask task = ready.remove(written);
                if (task == null) {
                    // The 50 ms poll keeps the loop returning to the error check, so a worker
                    // failure ends the wait.
                    task = scheduler.pollCompleted(50L);
                    if (task == null) {
                        continue;
                    }
                    if (task.index != written) {
                        ready.put(task.index, task);
                        continue;
                    }
                }

                dest.write(task.buffer);
                scheduler.release(task);
                // After segment n is written, the window slides to create segment n + window.
                scheduler.openWindow((long) ++written + window);
            }

            dest.flush();
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return e;
        } finally {
            scheduler.markFinished();
            pool.shutdownNow();
        }
    }

    /**
     * Takes jobs until the scheduler finishes or an error is set. An idle worker waits briefly and
     * tries again, since a steal may have become possible. A worker exits after its own failure,
     * which jobFinished has already recorded.
     */
    private static void runWorker(SegmentScheduler scheduler) {
        try {
            while (!scheduler.isFinished()) {
                SegmentScheduler.Job job = scheduler.nextJob();
                if (job == null) {
                    scheduler.awaitWork();
                    continue;
                }

                Throwable failure = scheduler.execute(job);
                scheduler.jobFinished(job, failure);
                if (failure != null) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Downloads the inclusive byte range start..end into a fresh array and retries the whole range
     * on failure. A 429 waits 10 s uncounted; a dropped keep-alive connection gets up to 5
     * immediate retries; other errors get up to 12 retries, waiting 2 s times the attempt number:
     * 2 s, 4 s, … 24 s.
     */
    private static byte[] fetchSegment(Endpoint endpoint, long start, long end, DownloadInfo info, Map<String, String> headers) throws IOException {
        long length = end - start + 1L;
        // The range must fit a single byte array.
        if (length <= 0L || length > Integer.MAX_VALUE - 8L) {
            throw new IOException("分段大小非法: " + start + "-" + end);
        }

        byte[] data = new byte[(int) length];
        int attempt = 0;
        int staleRetries = 0;
        long pos = start;
        while (true) {
            long before = pos;
            try {
                pos = fetchRange(endpoint, start, pos, end, data, info, headers);
                return data;
            } catch (IOException e) {
                if (e instanceof RateLimitedException) {
                    sleep(TOO_MANY_REQUESTS_WAIT_MILLIS);
                    continue;
                }
                if (pos > before) {
                    attempt = 0;
                }
                if (isStaleKeepAliveConnection(e) && staleRetries++ < MAX_STALE_RETRY) {
                    continue;
                }
                if (++attempt > MAX_RETRY) {
                    throw new IOException("分段 " + start + "-" + end + " 下载失败", e);
                }
                long waitSeconds = Math.min(MAX_BACKOFF_SECONDS, 2L * attempt);
                sleep(waitSeconds * 1000L);
            }
        }
    }

    /**
     * Issues one Range request from pos to end and copies the body into data at pos - start.
     * Returns end + 1, and only when the full range arrived.
     */
    private static long fetchRange(Endpoint endpoint, long start, long pos, long end, byte[] data, DownloadInfo info,
                                   Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(endpoint, "bytes=" + pos + "-" + end, headers);
        long counted = 0;
        boolean success = false;
        try {
            int code = conn.getResponseCode();
            if (code == 429) {
                throw new RateLimitedException("HTTP 429 Too Many Requests");
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("期望 206，实际 " + code + " " + conn.getResponseMessage());
            }

            String contentRange = conn.getHeaderField("Content-Range");
            // A Content-Range starting elsewhere would put bytes at the wrong offset, so it is
            // rejected; an absent header is accepted.
            if (contentRange != null && !contentRange.startsWith("bytes " + pos + "-")) {
                throw new IOException("Content-Range 不匹配: " + contentRange);
            }

            long current = pos;
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = conn.getInputStream()) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Stops a server that sends more than was asked, which would otherwise overrun
                    // the array or spill into the next range.
                    if (current + len > end + 1L) {
                        throw new IOException("返回数据超出分段范围");
                    }
                    System.arraycopy(buffer, 0, data, (int) (current - start), len);
                    current += len;
                    counted += len;
                    info.addDownloaded(len);
                }
            }

            if (current != end + 1L) {
                if (current == pos) {
                    throw new IOException("服务器返回了空的 206 包体");
                }
                throw new IOException("分段未下载完整: " + current + "/" + (end + 1L));
            }
            success = true;
            return current;
        } catch (IOException | RuntimeException e) {
            // Progress for this attempt is rolled back so a retry does not count the same bytes
            // twice.
            info.addDownloaded(-counted);
            throw e;
        } finally {
            // Only failed connections are disconnected; a fully read and closed stream leaves the
            // connection to HttpURLConnection's keep-alive reuse.
            if (!success) {
                conn.disconnect();
            }
        }
    }

    /**
     * Requests only byte 0. A 206 gives the total from the text after the last '/' in
     * Content-Range, so "bytes 0-0/5242880" yields 5242880. A 200 means ranges are ignored, and
     * the total comes from Content-Length, which may be -1.
     */
    private static Probe probe(Endpoint endpoint, Map<String, String> headers) throws IOException {
        log.info("获取资源: " + endpoint.url());
        while (true) {
            HttpURLConnection conn = open(endpoint, "bytes=0-0", headers);
            try {
                int code = conn.getResponseCode();
                if (code == 429) {
                    sleep(TOO_MANY_REQUESTS_WAIT_MILLIS);
                    continue;
                }
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    String contentRange = conn.getHeaderField("Content-Range");
                    if (contentRange == null) {
                        throw new IOException("缺少 Content-Range 响应头");
                    }
                    int slash = contentRange.lastIndexOf('/');
                    if (slash < 0 || slash == contentRange.length() - 1) {
                        throw new IOException("无法解析 Content-Range: " + contentRange);
                    }
                    return new Probe(Long.parseLong(contentRange.substring(slash + 1)), true);
                } else if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("下载探测失败: HTTP " + code + " " + conn.getResponseMessage());
                } else {
                    log.info("远程返回了 " + code + " , 使用单线程下载");
                    return new Probe(conn.getContentLengthLong(), false);
                }
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Streams the full body with one GET; only a 429 repeats the request, and any other failure
     * propagates. maxSize is checked against the running progress counter, so a body longer than
     * the limit fails partway.
     */
    private static void downloadWhole(Endpoint endpoint, OutputStream out, DownloadInfo info,
                                      Map<String, String> headers, long maxSize) throws IOException {
        log.info("使用单线程下载资源: " + endpoint.url());
        while (true) {
            HttpURLConnection conn = open(endpoint, null, headers);
            try {
                int code = conn.getResponseCode();
                if (code == 429) {
                    sleep(TOO_MANY_REQUESTS_WAIT_MILLIS);
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("下载失败: HTTP " + code + " " + conn.getResponseMessage());
                }
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (info.getDownloadedByteSize() + len > maxSize) {
                            throw new IOException("文件大小超过上限: " + maxSize);
                        }
                        out.write(buffer, 0, len);
                        info.addDownloaded(len);
                    }
                }
                out.flush();
                return;
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Follows redirects by hand so each hop resends the custom headers and the Range header; a
     * relative Location resolves against the current URL. The request is already sent here, so the
     * caller's getResponseCode returns the cached code.
     */
    private static HttpURLConnection open(Endpoint endpoint, String range, Map<String, String> headers) throws IOException {
        String current = endpoint.url();
        for (int hop = 0; hop < MAX_REDIRECTS; hop++) {
            HttpURLConnection conn = (HttpURLConnection) URI.create(current).toURL().openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            // Identity encoding keeps byte counts and range offsets in terms of the stored bytes,
            // not a compressed body.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER
                    || code == 307
                    || code == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null || location.isEmpty()) {
                    throw new IOException("HTTP " + code + " 缺少 Location");
                }
                current = URI.create(current).resolve(location).toString();
                continue;
            }

            // Stores the resolved URL so later requests from any worker skip the redirect chain.
            endpoint.update(current);
            return conn;
        }
        throw new IOException("重定向次数过多");
    }

    /**
     * Walks the cause chain for socket or EOF exceptions, or messages of a connection closed by
     * the peer; fetchSegment treats these as a reused connection gone dead and retries at once.
     */
    private static boolean isStaleKeepAliveConnection(Throwable t) {
        while (t != null) {
            if (t instanceof SocketException || t instanceof EOFException) {
                return true;
            }
            String message = t.getMessage();
            if (message != null) {
                String lower = message.toLowerCase(Locale.ROOT);
                if (lower.contains("unexpected end of stream")
                        || lower.contains("connection reset")
                        || lower.contains("connection abort")
                        || lower.contains("broken pipe")
                        || lower.contains("connection closed")) {
                    return true;
                }
            }
            t = t.getCause();
        }
        return false;
    }

    private static int threadCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /**
     * Ceiling division: 250 MiB with 100 MiB chunks gives 3. A total of 0 gives 0, and callers
     * then write nothing.
     */
    private static int segmentCount(long total, long chunk) {
        return (int) ((total + chunk - 1) / chunk);
    }

    /**
     * Turns an interrupt into an IOException while keeping the interrupt flag set. Because it is
     * thrown from the catch blocks of the retry loops, those loops end instead of continuing.
     */
    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("下载被中断", e);
        }
    }

    /**
     * Logs the failure with its URL and hands it back as the future's value.
     */
    private static Throwable fail(String url, Throwable failure) {
        log.error("下载失败: {}", url, failure);
        return failure;
    }

    private record Probe(long total, boolean rangeSupported) {
    }

    /**
     * Holder for the last resolved URL, shared by all workers of one download; volatile so an
     * update made by one thread is seen by the others.
     */
    private static final class Endpoint {

        private volatile String current;

        Endpoint(String url) {
            this.current = url;
        }

        String url() {
            return current;
        }

        void update(String resolved) {
            current = resolved;
        }
    }

    /**
     * Half-open byte range [from, to); fetchAndWrite turns it into the inclusive HTTP form ending
     * at to - 1.
     */
    private record Range(long from, long to) {
    }

    private interface PieceWriter {

        /**
         * offset is relative to the segment's start, not to the whole resource.
         */
        void write(SegmentTask task, long offset, byte[] data) throws IOException;
    }

    /**
     * Shares segment jobs among the workers under one lock. queue holds whole-segment jobs, tasks
     * holds the segments that can still be stolen from, and jobsRemaining counts jobs queued or
     * running, so completion is seen when it reaches 0.
     */
    private static final class SegmentScheduler {

        private final Endpoint endpoint;
        private final long total;
        private final int count;
        private final long chunk;
        private final DownloadInfo info;
        private final boolean ordered;
        private final Map<String, String> headers;
        private final PieceWriter writer;
        private final Object lock = new Object();
        private final List<SegmentTask> tasks = new ArrayList<>();
        private final ArrayDeque<Job> queue = new ArrayDeque<>();
        private final BlockingQueue<SegmentTask> completed = new LinkedBlockingQueue<>();
        private volatile Throwable error;
        private volatile int jobsRemaining;
        private volatile boolean finished;
        /**
         * Index of the next segment to create; guarded by lock.
         */
        private int nextSegment;

        SegmentScheduler(Endpoint endpoint, long total, int count, long chunk, DownloadInfo info, boolean ordered,
                         Map<String, String> headers, PieceWriter writer) {
            this.endpoint = endpoint;
            this.total = total;
            this.count = count;
            this.chunk = chunk;
            this.info = info;
            this.ordered = ordered;
            this.headers = headers;
            this.writer = writer;
        }

        /**
         * Creates tasks for segments below limit, and in ordered mode allocates each segment's
         * full buffer. Example with window 2: the first call makes segments 0 and 1, and after
         * segment 0 is written, openWindow(3) adds segment 2.
         */
        void openWindow(long limit) {
            synchronized (lock) {
                while (nextSegment < count && nextSegment < limit) {
                    int index = nextSegment++;
                    long start = index * chunk;
                    long end = Math.min(start + chunk, total);
                    SegmentTask task = new SegmentTask(index, start, end, ordered ? new byte[(int) (end - start)] : null);
                    tasks.add(task);
                    queue.add(new Job(task, null));
                    jobsRemaining++;
                }
                lock.notifyAll();
            }
        }

        // A written segment leaves the list, so its buffer can be collected.
        void release(SegmentTask task) {
            synchronized (lock) {
                tasks.remove(task);
            }
        }

        /**
         * Queued whole-segment jobs come first. After that, an idle worker steals from the segment
         * with the most unclaimed bytes, and the stolen range counts as a new job. The locks are
         * taken scheduler lock first, then task lock; jobFinished takes them one after the other,
         * never nested.
         */
        Job nextJob() {
            synchronized (lock) {
                if (error != null) {
                    return null;
                }

                Job job = queue.poll();
                if (job != null) {
                    return job;
                }

                SegmentTask best = null;
                long bestRemain = 0L;
                for (SegmentTask task : tasks) {
                    synchronized (task) {
                        long remain = task.end - task.claimed;
                        if (remain > bestRemain) {
                            bestRemain = remain;
                            best = task;
                        }
                    }
                }
                if (best == null) {
                    return null;
                }

                Range stolen;
                synchronized (best) {
                    stolen = best.steal();
                }
                if (stolen == null) {
                    return null;
                }
                jobsRemaining++;
                return new Job(best, stolen);
            }
        }

        /**
         * A stolen range is fetched in one request. An owner job claims 1 MiB pieces until none
         * remain, which keeps the unclaimed tail open to stealing.
         */
        Throwable execute(Job job) {
            if (job.range != null) {
                return fetchAndWrite(job.task, job.range);
            }

            while (true) {
                Range piece;
                synchronized (job.task) {
                    piece = job.task.claimPiece(PIECE_BYTES);
                }
                if (piece == null) {
                    return null;
                }
                Throwable failure = fetchAndWrite(job.task, piece);
                if (failure != null) {
                    return failure;
                }
            }
        }

        /**
         * Only the first failure is kept. A segment goes to the ordered writer only when its last
         * job ends with nothing left unclaimed, so each segment enters completed at most once.
         */
        void jobFinished(Job job, Throwable failure) {
            boolean segmentDone;
            synchronized (job.task) {
                segmentDone = job.task.taskDone();
            }

            boolean allDone;
            synchronized (lock) {
                if (failure != null && error == null) {
                    error = failure;
                }
                jobsRemaining--;
                allDone = jobsRemaining == 0;
                if (segmentDone && ordered) {
                    completed.add(job.task);
                }
                lock.notifyAll();
            }
            if (allDone) {
                DEBUG_LOG.info("下载完成：最后结束的线程 {} (id={})，共 {} 字节",
                        Thread.currentThread().getName(), Thread.currentThread().threadId(), total);
            }
        }

        boolean isFinished() {
            return error != null || finished;
        }

        /**
         * Timed waits recheck the condition every 100 ms; setting finished afterwards releases the
         * idle workers.
         */
        void waitAllDone() throws InterruptedException {
            synchronized (lock) {
                while (jobsRemaining > 0 && error == null) {
                    lock.wait(100L);
                }
                finished = true;
                lock.notifyAll();
            }
        }

        void markFinished() {
            synchronized (lock) {
                finished = true;
                lock.notifyAll();
            }
        }

        /**
         * The 50 ms bound makes idle workers call nextJob again, since a piece claim by an owner
         * sends no notify.
         */
        void awaitWork() throws InterruptedException {
            synchronized (lock) {
                if (isFinished()) {
                    return;
                }
                lock.wait(50L);
            }
        }

        SegmentTask pollCompleted(long millis) throws InterruptedException {
            return completed.poll(millis, TimeUnit.MILLISECONDS);
        }

        Throwable error() {
            return error;
        }

        /**
         * Exceptions are returned rather than thrown, so the worker can report them through
         * jobFinished.
         */
        private Throwable fetchAndWrite(SegmentTask task, Range range) {
            DEBUG_LOG.info("线程 {} (id={}) 负责分段 #{} 区间 [{}, {})，共 {} 字节",
                    Thread.currentThread().getName(), Thread.currentThread().threadId(),
                    task.index, range.from, range.to, range.to - range.from);
            try {
                byte[] data = fetchSegment(endpoint, range.from, range.to - 1L, info, headers);
                writer.write(task, range.from - task.start, data);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        record Job(SegmentTask task, Range range) {
        }
    }

    /**
     * One segment's state, guarded by its own monitor. claimed is the first byte no job owns yet,
     * end shrinks when a tail is stolen, and running counts the jobs still working on the segment,
     * starting at 1 for the owner.
     */
    private static final class SegmentTask {

        private final int index;
        private final long start;
        private long end;
        private final byte[] buffer;
        private long claimed;
        private int running = 1;

        SegmentTask(int index, long start, long end, byte[] buffer) {
            this.index = index;
            this.start = start;
            this.end = end;
            this.buffer = buffer;
            this.claimed = start;
        }

        /**
         * Example: with claimed at 99.5 MiB and end at 100 MiB, this returns the last half
         * mebibyte and leaves nothing to claim.
         */
        synchronized Range claimPiece(long maxPiece) {
            if (claimed >= end) {
                return null;
            }

            long from = claimed;
            claimed = Math.min(from + maxPiece, end);
            return new Range(from, claimed);
        }

        // Splits off the unclaimed tail (the whole tail when it is small, otherwise its second half).
        synchronized Range steal() {
            // Example: claimed at 40 MiB and end at 100 MiB leave 60 MiB, so end becomes 70 MiB
            // and [70, 100) MiB is stolen.
            long remain = end - claimed;
            if (remain <= 0L) {
                return null;
            }

            long oldEnd = end;
            end = remain <= MIN_STEAL_BYTES * 2L ? claimed : claimed + (remain / 2L);
            // The thief counts as another running job, so the segment is not done until it
            // finishes too.
            running++;
            return new Range(end, oldEnd);
        }

        /**
         * True only once every job has ended and nothing is left unclaimed.
         */
        synchronized boolean taskDone() {
            running--;
            return running == 0 && claimed >= end;
        }
    }

    /**
     * A separate type lets fetchSegment wait out a 429 without counting it as a failed attempt.
     */
    private static final class RateLimitedException extends IOException {

        RateLimitedException(String message) {
            super(message);
        }
    }

    /**
     * Read errors become RuntimeExceptions, which verify turns into false.
     */
    private static String getMD5(File file) {
        try {
            return getMD5(Files.newInputStream(file.toPath()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getMD5(InputStream inputStream) {
        try (final InputStream stream = inputStream) {
            try {
                final MessageDigest md5 = MessageDigest.getInstance("MD5");
                final byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    md5.update(buffer, 0, bytesRead);
                }

                return byteToHex(md5.digest());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte, padded with a leading zero, so 0x0a becomes "0a"; the 16
     * MD5 bytes give 32 characters.
     */
    private static String byteToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(MD5_LENGTH);
        for (byte b : bytes) {
            int i = b & 0xff;
            if (i < 16) hexString.append('0');
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    private static final int MD5_LENGTH = 32;

    /**
     * Any error, a missing file or a null md5 yields false, so the file is downloaded again.
     */
    private static boolean verify(File file, String md5) {
        try {
            return getMD5(file).equalsIgnoreCase(md5);
        } catch (Throwable t) {
            return false;
        }
    }

}
