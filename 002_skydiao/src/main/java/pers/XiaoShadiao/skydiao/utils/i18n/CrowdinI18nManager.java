/*
 * Maps message keys to text from a JSON object bundled on the classpath, loaded once when the
 * class initialises. A key with no entry comes back unchanged, and the format overload fills %s
 * placeholders from its arguments.
 */
package pers.XiaoShadiao.skydiao.utils.i18n;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 模组自己的翻译, 读取随模组打包的assets/skydiao/lang/zh_cn.json. 没有翻译的键原样返回.
 */
public class CrowdinI18nManager {
    private static final Map<String, String> translations = load();

    private static Map<String, String> load() {
        try (InputStream in = CrowdinI18nManager.class.getResourceAsStream("/assets/skydiao/lang/zh_cn.json")) {
            // A missing resource, like a read error below, leaves an empty map, so every lookup
            // returns its key.
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            return Map.of();
        }
    }

    public static String translate(String key) {
        return translations.getOrDefault(key, key);
    }

    /** 翻译中的%s依次换成args. */
    public static String translate(String key, String... args) {
        // An untranslated key is itself used as the pattern, so translate("a %s", "b") gives "a b"
        // when "a %s" has no entry.
        return String.format(translate(key), (Object[]) args);
    }
}
