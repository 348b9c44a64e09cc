/*
 * Keeps lock-free snapshots of the museum catalog (donatable ids plus an id remapping table) and
 * of the current player's collected ids, filled by one daemon scheduler thread that init() starts.
 * On start it fetches the catalog and then the profile once, then polls the catalog every hour and
 * the profile every five minutes. Each refresh goes through getJson, which sends conditional GETs
 * with stored ETags and returns null on 304, on error or on success=false, leaving the previous
 * snapshot in place. Refreshes build new collections and publish them by replacing volatile
 * fields, so isEligible and isDonated read a consistent set without locking. Both lookups try the
 * raw id first and then its resolveId form.
 */
package pers.XiaoShadiao.skydiao.utils.museum;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.FetchFailureNotifier;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 拉取服务器的博物馆物品目录与用户收集进度.
 * <p>
 * catalog 包含可捐赠 id 集合与 ID 映射表, 每 1 h 刷新一次;
 * profile 包含当前玩家已收集 id, 每 5 min 刷新一次. 对外 getter 全部无锁
 * 走 volatile 快照, 网络请求在独立调度线程中执行, 不阻塞 render / 主线程.
 */
public final class MuseumDataManager {
    private static final Logger LOGGER = LogManager.getLogger("XSD Museum");

    /**
     * The host can be overridden with the skydiao.museumHost system property, which is read once
     * when the class loads.
     */
    private static final String BASE_URL = System.getProperty("skydiao.museumHost", "https://museum-api.example");
    private static final String CATALOG_URL = BASE_URL + "/api/museum/catalog";
    private static final String PROFILE_URL =
            BASE_URL + "/api/museum/profile?uuid=";

    /**
     * 3,600,000 ms between catalog refreshes and 300,000 ms between profile refreshes; both are
     * fixed delays counted from the end of the previous run.
     */
    private static final long CATALOG_INTERVAL_MS = 60 * 60 * 1000L;
    private static final long PROFILE_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * Two limits apply: this connect timeout on the client, and the per-request timeout that
     * getJson sets on each request.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofMinutes(3L);
    private static final Duration REQUEST_TIMEOUT = Duration.ofMinutes(3L);

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .build();

    /**
     * Last ETag seen for each full URL. The profile URL contains the player uuid, so each player
     * gets a separate entry; entries are never removed here.
     */
    private static final Map<String, String> ETAGS = new ConcurrentHashMap<>();

    /** 可捐赠物品 id 白名单. */
    private static volatile Set<String> eligibleIds = Set.of();
    /** id 映射表, 在比对前用于规范化输入. */
    private static volatile Map<String, String> mappedIds = Map.of();
    /**
     * Keeps its previous value when a catalog response has no version field.
     */
    private static volatile String catalogVersion = "";

    /** 当前玩家已捐赠的 id 集合. */
    private static volatile Set<String> collectedIds = Set.of();
    private static volatile String profileId = "";
    /**
     * Becomes true after the first successful profile parse and is never reset here; until then
     * isDonated returns null.
     */
    private static volatile boolean profileReady = false;
    /**
     * Taken from the latest profile response and defaults to false when absent; while true,
     * isDonated returns null and isProfileReady returns false.
     */
    private static volatile boolean apiDisabled = false;
    /**
     * Holds the server's fetchedAt if present, otherwise local epoch milliseconds at parse time;
     * it stays 0 until the first profile load.
     */
    private static volatile long profileUpdatedAt = 0L;

    /**
     * Only read and written inside the synchronized init; null means polling has not started.
     */
    private static ScheduledExecutorService executor;

    private MuseumDataManager() {}

    /** 启动定时拉取任务, 重复调用不会重复启动. */
    public static synchronized void init() {
        // Second and later calls return here, so only one scheduler and one set of tasks ever
        // exist.
        if (executor != null) return;

        // Daemon thread, so polling never keeps the JVM alive; a single thread also means catalog
        // and profile refreshes never run at the same time.
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "skydiao-museum-data");
            t.setDaemon(true);
            return t;
        });

        // 启动时立即加载一次, 随后各自按间隔轮询.
        executor.execute(() -> runSafely(MuseumDataManager::refreshAll));
        // The first periodic run comes one full interval after init, because the immediate
        // refreshAll covers startup. runSafely matters here: an exception escaping a fixed-delay
        // task would cancel all of its later runs.
        executor.scheduleWithFixedDelay(
                () -> runSafely(MuseumDataManager::refreshCatalog),
                CATALOG_INTERVAL_MS, CATALOG_INTERVAL_MS,
                TimeUnit.MILLISECONDS
        );
        executor.scheduleWithFixedDelay(
                () -> runSafely(MuseumDataManager::refreshProfile),
                PROFILE_INTERVAL_MS, PROFILE_INTERVAL_MS,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * 判断给定 id 是否是博物馆可捐赠物品.
     * <p>
     * 输入可以是原始 id 或经映射规范化后的 id, 两者都会被识别.
     */
    public static boolean isEligible(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return false;
        }
        Set<String> set = eligibleIds;
        // An empty catalog, whether not yet loaded or sent empty by the server, makes every id
        // ineligible.
        if (set.isEmpty()) {
            return false;
        }
        if (set.contains(itemId)) {
            return true;
        }
        // Example: with no mapping entry, "STARRED_X" resolves to "X" and is eligible if "X" is in
        // the catalog.
        String mapped = resolveId(itemId);
        return mapped != null && set.contains(mapped);
    }

    /**
     * @return TRUE = 已捐赠; FALSE = 已获取数据但未捐赠; NULL = 数据尚未拉取或
     *         被服务端屏蔽.
     */
    public static Boolean isDonated(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return null;
        }
        // Returns null rather than false, so callers can tell "unknown" apart from "not donated".
        if (!profileReady || apiDisabled) {
            return null;
        }
        Set<String> collected = collectedIds;
        if (collected.contains(itemId)) {
            return Boolean.TRUE;
        }
        String mapped = resolveId(itemId);
        if (mapped != null && collected.contains(mapped)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static boolean isProfileReady() {
        return profileReady && !apiDisabled;
    }

    public static String getCatalogVersion() {
        return catalogVersion;
    }

    public static String getProfileId() {
        return profileId;
    }

    public static long getProfileUpdatedAt() {
        return profileUpdatedAt;
    }

    // ------------------------------------------------------------------
    // 刷新实现
    // ------------------------------------------------------------------

    private static void refreshAll() {
        refreshCatalog();
        refreshProfile();
    }

    /**
     * Both museumEligibleIds and mappedIds are parsed fully before any field is replaced, so
     * readers never see a half-built catalog. A missing id array aborts the refresh and keeps the
     * old catalog.
     */
    private static void refreshCatalog() {
        JsonObject root = getJson(CATALOG_URL);
        if (root == null) return;

        JsonArray ids = root.getAsJsonArray("museumEligibleIds");
        if (ids == null) {
            LOGGER.warn("博物馆目录缺少 museumEligibleIds 字段");
            return;
        }
        Set<String> newEligible = new HashSet<>();
        for (JsonElement el : ids) {
            // Non-primitive and JSON null entries are skipped; numbers and booleans are stored in
            // their string form.
            if (el != null && el.isJsonPrimitive()) {
                newEligible.add(el.getAsString());
            }
        }

        Map<String, String> newMapped = new HashMap<>();
        JsonObject mappedObj = root.getAsJsonObject("mappedIds");
        if (mappedObj != null) {
            for (Map.Entry<String, JsonElement> entry : mappedObj.entrySet()) {
                JsonElement v = entry.getValue();
                if (v != null && v.isJsonPrimitive()) {
                    newMapped.put(entry.getKey(), v.getAsString());
                }
            }
        }

        // Checked before the swap. The load message is therefore logged whenever the old set was
        // empty, including a refresh that replaces an empty catalog.
        boolean firstLoad = eligibleIds.isEmpty();
        // Immutable copies published through volatile writes; isEligible reads the reference once
        // per call.
        eligibleIds = Set.copyOf(newEligible);
        mappedIds = Map.copyOf(newMapped);
        catalogVersion = stringOr(root, "version", catalogVersion);

        if (firstLoad) {
            LOGGER.info("博物馆目录已加载: {} 个可捐赠 id, 版本 {}",
                    newEligible.size(), catalogVersion);
        }
    }

    private static void refreshProfile() {
        // With no player uuid, the request is skipped entirely.
        String uuid = currentUuid();
        if (uuid == null) return;

        JsonObject root = getJson(PROFILE_URL + uuid);
        if (root == null) return;

        JsonArray collected = root.getAsJsonArray("collectedItemIds");
        if (collected == null) {
            LOGGER.warn("博物馆 profile 响应缺少 collectedItemIds 字段");
            return;
        }
        Set<String> newCollected = new HashSet<>();
        for (JsonElement el : collected) {
            if (el != null && el.isJsonPrimitive()) {
                newCollected.add(el.getAsString());
            }
        }

        boolean firstLoad = collectedIds.isEmpty();
        // collectedIds and apiDisabled are written before profileReady, so a reader that sees
        // profileReady as true through the volatile read also sees the new set and flag.
        collectedIds = Set.copyOf(newCollected);
        profileId = stringOr(root, "profileId", profileId);
        apiDisabled = booleanOr(root, "apiDisabled", false);
        profileReady = true;
        // 优先使用服务端返回的 fetchedAt, 缺失时用本地时间.
        profileUpdatedAt = longOr(root, "fetchedAt", System.currentTimeMillis());

        // Logs on the first load, and again after any load that found nothing collected.
        if (firstLoad || newCollected.isEmpty()) {
            LOGGER.info("博物馆 profile 已加载: profile={} 捐赠 {} 个 id, apiDisabled={}",
                    profileId, newCollected.size(), apiDisabled);
        }
    }

    /**
     * Returns the profile uuid as its hex digits without hyphens. Any exception, including one
     * from a missing user, yields null.
     */
    private static String currentUuid() {
        try {
            var user = ToolList.mc.getUser();
            UUID uuid = user.getProfileId();
            if (uuid == null) return null;
            return uuid.toString().replace("-", "");
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The mapping table wins; otherwise a STARRED_ prefix is stripped; otherwise the id itself
     * comes back, so the result is never null. Example: "STARRED_ABC" with no table entry gives
     * "ABC".
     */
    private static String resolveId(String id) {
        String mapped = mappedIds.get(id);
        if (mapped != null) {
            return mapped;
        }
        // 默认规则: 移除 "STARRED_" 前缀.
        if (id.startsWith("STARRED_")) {
            return id.substring("STARRED_".length());
        }
        return id;
    }

    // ------------------------------------------------------------------
    // HTTP 与 JSON 工具
    // ------------------------------------------------------------------

    /** 发起 GET 请求, 自动带上 If-None-Match, 命中 304 时返回 null. */
    private static JsonObject getJson(String url) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                    .timeout(REQUEST_TIMEOUT)
                    .header("Accept", "application/json")
                    .header("User-Agent", "Example-Client")
                    .GET();

            // Sending the stored ETag lets the server answer 304 when nothing has changed.
            String etag = ETAGS.get(url);
            if (etag != null) {
                builder.header("If-None-Match", etag);
            }

            HttpResponse<String> resp = HTTP_CLIENT.send(
                    builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)
            );

            // A 304 counts as a success but returns null, so callers return early and keep their
            // current snapshot.
            if (resp.statusCode() == 304) {
                FetchFailureNotifier.recordSuccess(url);
                return null;
            }
            if (resp.statusCode() != 200) {
                FetchFailureNotifier.recordFailure(url);
                LOGGER.warn("请求 {} 失败: HTTP {}", url, resp.statusCode());
                return null;
            }

            // The ETag is stored only for 200 responses and before the body is parsed, so a body
            // that then fails to parse still updates it.
            resp.headers().firstValue("ETag").ifPresent(v -> ETAGS.put(url, v));

            // A top-level value that is not an object throws and is handled by the generic catch
            // below. A missing success field counts as success.
            JsonObject obj = JsonParser.parseString(resp.body()).getAsJsonObject();
            if (!booleanOr(obj, "success", true)) {
                FetchFailureNotifier.recordFailure(url);
                LOGGER.warn("请求 {} 返回 success=false", url);
                return null;
            }
            FetchFailureNotifier.recordSuccess(url);
            return obj;
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        catch (Exception e) {
            FetchFailureNotifier.recordFailure(url);
            LOGGER.warn("请求 {} 失败", url, e);
            return null;
        }
    }

    /**
     * Catches Throwable so that errors from parsing or the notifier are logged instead of reaching
     * the executor.
     */
    private static void runSafely(Runnable task) {
        try {
            task.run();
        }
        catch (Throwable t) {
            LOGGER.warn("博物馆数据刷新任务异常", t);
        }
    }

    /**
     * Missing keys and JSON null both give the fallback.
     */
    private static String stringOr(JsonObject obj, String key, String fallback) {
        JsonElement el = obj.get(key);
        return (el == null || el.isJsonNull()) ? fallback : el.getAsString();
    }

    private static boolean booleanOr(JsonObject obj, String key, boolean fallback) {
        JsonElement el = obj.get(key);
        return (el == null || el.isJsonNull()) ? fallback : el.getAsBoolean();
    }

    private static long longOr(JsonObject obj, String key, long fallback) {
        JsonElement el = obj.get(key);
        return (el == null || el.isJsonNull()) ? fallback : el.getAsLong();
    }
}
