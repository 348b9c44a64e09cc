/*
 * Holds an unmodifiable map from shard display names to Bazaar ids, read once from a bundled JSON
 * resource when the class initialises. A lookup for a name not in the file returns null.
 */
package pers.XiaoShadiao.skydiao.utils.itemprice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

/**
 * 属性碎片 (Hunting Box中的Shard) 的显示名到Bazaar id的对照表, 来自 assets/skydiao/attribute_shards.json.
 */
public final class AttributeShardRegistry {
    private static final Map<String, String> BAZAAR_NAMES = load();

    private AttributeShardRegistry() {}

    /** null = 不是已知的属性碎片. */
    public static String getBazaarNameByDisplayName(String displayName) {
        return BAZAAR_NAMES.get(displayName);
    }

    private static Map<String, String> load() {
        Map<String, String> names = new HashMap<>();
        try (InputStream in = AttributeShardRegistry.class.getResourceAsStream("/assets/skydiao/attribute_shards.json")) {
            // A missing resource, bad JSON or a value that is not a string is caught below and
            // logged, and entries read before the error are kept.
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            obj.entrySet().forEach(entry -> names.put(entry.getKey(), entry.getValue().getAsString()));
        }
        catch (Exception e) {
            LogManager.getLogger("XSD Price").warn("无法读取属性碎片对照表", e);
        }
        // The copy is unmodifiable, so the static map cannot change after loading.
        return Map.copyOf(names);
    }
}
