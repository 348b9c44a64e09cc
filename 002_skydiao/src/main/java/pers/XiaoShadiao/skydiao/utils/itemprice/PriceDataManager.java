/*
 * Keeps in-memory snapshots of Bazaar prices, lowest BIN prices and three-day average auction
 * prices. After init, one daemon thread fetches them from a price API every five minutes. Each
 * refresh builds new maps and swaps them into volatile fields, so readers on other threads never
 * see a half-filled map, and a failed request leaves the previous map in place. getPrice prefers a
 * Bazaar entry and falls back to the auction maps. Each refresh ends by having NetworthDataManager
 * reload its item data through the same getJson helper.
 */
package pers.XiaoShadiao.skydiao.utils.itemprice;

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
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.FetchFailureNotifier;

/**
 * 拉取价格API的Bazaar商品, Auction House最低BIN与3日均价, 每5 min刷新一次.
 * <p>
 * /api/bazaar: {"products": {id: {"weightedBuyPrice", "bestBid"}}, "shards": {显示名: id}};
 * /api/lowestbin 与 /api/average3day: {id: 价格}.
 */
public final class PriceDataManager {
    private static final Logger LOGGER = LogManager.getLogger("XSD Price");

    /**
     * The system property skydiao.priceHost overrides the host, and NetworthDataManager builds its
     * item URL from this same value.
     */
    static final String BASE_URL = System.getProperty("skydiao.priceHost", "https://price-api.example");
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * This limits only connecting; getJson gives each request its own one-minute overall timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    public record BazaarProduct(double weightedBuyPrice, double bestBid) {}

    private static volatile Map<String, BazaarProduct> bazaarProducts = Map.of();
    private static volatile Map<String, String> shardIdsByName = Map.of();
    private static volatile Map<String, Double> lowestBins = Map.of();
    private static volatile Map<String, Double> averages3Day = Map.of();
    /**
     * Each flag turns true after the first successful fetch of its source, and nothing sets it
     * back to false.
     */
    private static volatile boolean bazaarReady = false;
    private static volatile boolean auctionDataReady = false;

    private static ScheduledExecutorService executor;

    private PriceDataManager() {}

    /** 启动定时拉取任务, 重复调用不会重复启动. */
    public static synchronized void init() {
        // The executor field is read and written only under the class lock, so concurrent first
        // calls still create a single scheduler.
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "skydiao-price-data");
            t.setDaemon(true);
            return t;
        });
        // A fixed delay is counted from the end of one refresh, so a slow fetch pushes the next
        // one back instead of overlapping it. An initial delay of 0 fetches at once.
        executor.scheduleWithFixedDelay(() -> {
            try {
                refreshAll();
            }
            catch (Throwable t) {
                // Throwable has to be caught here, because an exception that escapes a scheduled
                // task cancels all of its later runs.
                LOGGER.warn("价格数据刷新任务异常", t);
            }
        }, 0, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public static boolean isBazaarReady() {
        return bazaarReady;
    }

    public static boolean isAuctionDataReady() {
        return auctionDataReady;
    }

    /** null = 不是Bazaar商品. */
    public static BazaarProduct getBazaarProduct(String id) {
        return bazaarProducts.get(id);
    }

    public static Double getLowestBin(String id) {
        return lowestBins.get(id);
    }

    public static Double getAverage3Day(String id) {
        return averages3Day.get(id);
    }

    public static String getShardBazaarIdByDisplayName(String displayName) {
        return shardIdsByName.get(displayName);
    }

    /**
     * Bazaar商品取买价或卖价 (buyPrice), 其余取3日均价或最低BIN (average); null = 没有价格.
     */
    public static Double getPrice(String id, boolean buyPrice, boolean average) {
        BazaarProduct product = bazaarProducts.get(id);
        // An id found in the Bazaar map is always priced from the Bazaar, whatever average says;
        // the auction maps are used only for other ids.
        if (product != null) {
            // buyPrice true gives weightedBuyPrice, false gives bestBid.
            return buyPrice ? product.weightedBuyPrice() : product.bestBid();
        }
        return average ? averages3Day.get(id) : lowestBins.get(id);
    }

    private static void refreshAll() {
        JsonObject bazaar = getJson(BASE_URL + "/api/bazaar");
        if (bazaar != null) {
            Map<String, BazaarProduct> products = new HashMap<>();
            // If products is missing or a product lacks either field, this throws. The task's
            // catch logs it, this run's later fetches are skipped and all maps keep their old
            // contents.
            for (Map.Entry<String, JsonElement> entry : bazaar.getAsJsonObject("products").entrySet()) {
                JsonObject product = entry.getValue().getAsJsonObject();
                products.put(entry.getKey(), new BazaarProduct(product.get("weightedBuyPrice").getAsDouble(), product.get("bestBid").getAsDouble()));
            }
            Map<String, String> shards = new HashMap<>();
            JsonObject shardObj = bazaar.getAsJsonObject("shards");
            // The shards object is optional; without it the name map becomes empty.
            if (shardObj != null) shardObj.entrySet().forEach(entry -> shards.put(entry.getKey(), entry.getValue().getAsString()));
            // Both maps are swapped in only after parsing has finished, so readers never see one
            // that is partly filled.
            bazaarProducts = Map.copyOf(products);
            shardIdsByName = Map.copyOf(shards);
            bazaarReady = true;
        }
        JsonObject bins = getJson(BASE_URL + "/api/lowestbin");
        if (bins != null) {
            // Averages have no ready flag; only lowest BIN sets auctionDataReady.
            lowestBins = toPrices(bins);
            auctionDataReady = true;
        }
        JsonObject averages = getJson(BASE_URL + "/api/average3day");
        // This map is swapped on its own, so it can stay older than lowest BIN when only this
        // request fails.
        if (averages != null) averages3Day = toPrices(averages);
        // Runs after the three price fetches whether or not they succeeded, and the item data is
        // fetched afresh each time.
        NetworthDataManager.refreshItems();
    }

    private static Map<String, Double> toPrices(JsonObject obj) {
        Map<String, Double> prices = new HashMap<>();
        // A non-numeric value throws here, which aborts the rest of the refresh run.
        obj.entrySet().forEach(entry -> prices.put(entry.getKey(), entry.getValue().getAsDouble()));
        return Map.copyOf(prices);
    }

    /** GET请求, 失败时记录到FetchFailureNotifier并返回null. */
    static JsonObject getJson(String url) {
        try {
            HttpResponse<String> resp = HTTP_CLIENT.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofMinutes(1))
                    .header("Accept", "application/json")
                    .GET().build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status other than 200, including other 2xx codes, is recorded as a failure.
            if (resp.statusCode() != 200) {
                FetchFailureNotifier.recordFailure(url);
                LOGGER.warn("请求 {} 失败: HTTP {}", url, resp.statusCode());
                return null;
            }
            // A body that is not a JSON object throws here, and the catch below treats it as a
            // failed fetch.
            JsonObject obj = JsonParser.parseString(resp.body()).getAsJsonObject();
            FetchFailureNotifier.recordSuccess(url);
            return obj;
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so the scheduler thread can still see it. An interrupted
            // request is not reported to FetchFailureNotifier.
            Thread.currentThread().interrupt();
            return null;
        }
        catch (Exception e) {
            FetchFailureNotifier.recordFailure(url);
            LOGGER.warn("请求 {} 失败", url, e);
            return null;
        }
    }
}
