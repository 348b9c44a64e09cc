/*
 * Reads a local item repository of JSON files into a snapshot that holds items by internal name,
 * crafting, forge, shop and other recipes, mob drop tables, parent-to-variant lists and attribute
 * shard mappings. load builds a fresh Data, swaps it into a volatile field and then runs the tasks
 * queued with runAfterLoad. Query methods read that field once, so each call works on one
 * consistent snapshot without locking. download fetches a zip archive, extracts it into the
 * repository folder and reloads. Display stacks are built from repository entries, and their
 * custom data is laid out so that it maps back to the same internal name.
 */
package pers.XiaoShadiao.skydiao.utils.neu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.text.LegacyText;

/**
 * 本地的NEU物品仓库(config/skydiao/neurepo): items/*.json(物品, 配方, NPC坐标, 怪物掉落),
 * constants/parents.json(父物品到变种), constants/attribute_shards.json(属性名到碎片ID).
 * /skydiao neu download 从仓库地址下载压缩包解压到这里.
 */
public class NeuItemRepository {
    public static final NeuItemRepository INSTANCE = new NeuItemRepository();
    /** 仓库压缩包所在的地址, 可用系统属性skydiao.neuRepo指向别处. */
    public static final String REPO_BASE = System.getProperty("skydiao.neuRepo", "https://neu-repo.example");
    private static final Logger LOGGER = LogManager.getLogger("XSD NEU");
    /**
     * Indexed by the number after the semicolon in a pet id. Higher numbers are clamped to the
     * last entry.
     */
    private static final String[] PET_RARITIES = {
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY", "MYTHIC", "DIVINE", "SPECIAL", "VERY_SPECIAL"
    };

    /**
     * A snapshot is replaced whole and never changed after it is published. Readers copy this
     * field to a local first, so a reload during a call cannot mix two snapshots.
     */
    private volatile Data data;
    /**
     * Touched only inside the synchronized load, so each load gets its own version string,
     * starting at 1.
     */
    private int loads;
    /**
     * Guarded by its own monitor; load empties it each time it publishes.
     */
    private final List<Runnable> afterLoad = new ArrayList<>();

    public Path folder() {
        return ConfigManager.getCustomConfigFileName("neurepo").toPath();
    }

    public boolean isLoaded() {
        return data != null;
    }

    /** 每次读入新数据都会变. */
    public String version() {
        Data current = data;
        // "0" before any load. Loads count from 1, so a loaded snapshot never reports "0".
        return current == null ? "0" : current.version;
    }

    /** 在后台读取仓库; 已读过且force为false时直接完成. 仓库不存在时以异常完成. */
    public CompletableFuture<Void> refreshAsync(boolean force) {
        if (!force && isLoaded()) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.runAsync(() -> {
            try {
                load();
            } catch (IOException e) {
                // Runnable cannot throw a checked IOException, so it is wrapped, and the future
                // then completes exceptionally.
                throw new RuntimeException(e);
            }
        });
    }

    /** 还没读取时在当前线程读取. */
    public void ensureLoaded() {
        if (isLoaded()) return;
        try {
            load();
        } catch (IOException e) {
            // The failure is only logged: isLoaded stays false and the next call tries again.
            LOGGER.warn("NEU仓库读取失败: {}", e.getMessage());
        }
    }

    /** 读取完成后执行task, 已读取时立刻执行. */
    public void runAfterLoad(Runnable task) {
        synchronized (afterLoad) {
            // This check shares a lock with the publish step in load, so a task cannot be queued
            // after the queue was drained and then be left unrun.
            if (!isLoaded()) {
                afterLoad.add(task);
                return;
            }
        }
        // Runs on the calling thread, outside the lock, once data exists.
        task.run();
    }

    /** 下载仓库压缩包, 解压到仓库文件夹后重新读取. */
    public CompletableFuture<Void> download() {
        return CompletableFuture.runAsync(() -> {
            // Runs on the common pool. An I/O failure completes the future exceptionally and keeps
            // the files already extracted.
            try (ZipInputStream zip = new ZipInputStream(ToolList.getInstance().makeReqToURL(REPO_BASE + "/neu-repo.zip"))) {
                Path root = folder();
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    Path target = root.resolve(entry.getName()).normalize();
                    // normalize and startsWith drop entries whose names lead outside the
                    // repository folder, such as ../x. Directory entries are skipped because each
                    // file's parent folders are created below.
                    if (entry.isDirectory() || !target.startsWith(root)) continue;
                    Files.createDirectories(target.getParent());
                    // Files.copy reads the zip stream only to the end of the current entry, so the
                    // loop can go on to the next one.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
                // Files in the folder that are not in the archive are kept and read by this load
                // too.
                load();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * synchronized, so refreshAsync, ensureLoaded and download load one at a time and do not race
     * on the version counter.
     */
    private synchronized void load() throws IOException {
        Path itemsFolder = folder().resolve("items");
        if (!Files.isDirectory(itemsFolder)) {
            // Without an items folder nothing is replaced, and any earlier snapshot stays in use.
            throw new IOException("NEU仓库不存在: " + itemsFolder + ", 请使用 /skydiao neu download");
        }
        // Pre-increment: the first load is version 1.
        Data next = new Data(String.valueOf(++loads));
        try (Stream<Path> files = Files.list(itemsFolder)) {
            // Sorting makes item and recipe order the same on every load. When two files share an
            // internal name, the later file's item replaces the earlier one and keeps the earlier
            // position.
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                try {
                    readItem(next, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
                } catch (RuntimeException e) {
                    // One malformed file is logged and skipped instead of failing the whole load,
                    // but entries it added before the error stay.
                    LOGGER.warn("无法读取NEU物品 {}: {}", file.getFileName(), e.getMessage());
                }
            }
        }
        // repositoryJson returns null for a missing file and for one that cannot be parsed, so
        // both are treated as absent.
        JsonObject parents = repositoryJson("constants/parents.json");
        if (parents != null) {
            for (Map.Entry<String, JsonElement> entry : parents.entrySet()) {
                next.parents.put(entry.getKey(), strings(entry.getValue()));
            }
        }
        JsonObject shards = repositoryJson("constants/attribute_shards.json");
        if (shards != null) {
            for (Map.Entry<String, JsonElement> entry : shards.entrySet()) {
                next.shards.put(entry.getKey(), entry.getValue().getAsString());
                // putIfAbsent keeps the first attribute key in the file when several keys name the
                // same shard id.
                next.shardKeys.putIfAbsent(entry.getValue().getAsString(), entry.getKey());
            }
        }
        List<Runnable> tasks;
        synchronized (afterLoad) {
            // Publishing and draining happen under the lock that runAfterLoad checks, so each
            // queued task runs exactly once.
            data = next;
            tasks = new ArrayList<>(afterLoad);
            afterLoad.clear();
        }
        LOGGER.info("NEU仓库已读取: {} 个物品, {} 个配方, {} 个掉落表", next.items.size(), next.recipes.size(), next.mobDrops.size());
        // Queued tasks run on the loading thread, which is a pool thread when the load came from
        // refreshAsync or download.
        tasks.forEach(Runnable::run);
    }

    private void readItem(Data next, JsonObject json) {
        String internalName = string(json, "internalname");
        String displayName = string(json, "displayname");
        // A location needs all four keys; otherwise the coordinates are 0 and hasLocation is
        // false.
        boolean located = json.has("x") && json.has("y") && json.has("z") && json.has("island");
        NeuItem item = new NeuItem(internalName, displayName == null ? internalName : displayName,
                string(json, "itemid"), json.has("damage") ? json.get("damage").getAsInt() : 0,
                strings(json.get("lore")), strings(json.get("info")), located,
                located ? json.get("x").getAsInt() : 0, located ? json.get("y").getAsInt() : 0, located ? json.get("z").getAsInt() : 0,
                string(json, "island"));
        next.items.put(internalName, item);
        if (json.has("recipe") && json.get("recipe").isJsonObject()) {
            // The single recipe is copied before it is tagged as crafting, so the parsed item JSON
            // is left unchanged. The item-level crafttext is carried into the copy.
            JsonObject recipe = json.getAsJsonObject("recipe").deepCopy();
            recipe.addProperty("type", "crafting");
            if (json.has("crafttext")) recipe.add("crafttext", json.get("crafttext"));
            readRecipe(next, internalName, recipe);
        }
        if (json.has("recipes")) {
            // getAsJsonArray throws if recipes is not an array, and load logs that as a bad file.
            for (JsonElement element : json.getAsJsonArray("recipes")) {
                if (element.isJsonObject()) readRecipe(next, internalName, element.getAsJsonObject());
            }
        }
    }

    private void readRecipe(Data next, String owner, JsonObject json) {
        String type = string(json, "type");
        // Drop tables go into mobDrops, not recipes, so recipesFor and usagesFor never return
        // them.
        if ("drops".equals(type)) {
            List<MobDrop> drops = new ArrayList<>();
            for (JsonElement element : array(json, "drops")) {
                JsonObject drop = element.getAsJsonObject();
                List<MobDropAlternative> alternatives = new ArrayList<>();
                for (JsonElement alternative : array(drop, "alternatives")) {
                    alternatives.add(new MobDropAlternative(string(alternative.getAsJsonObject(), "id"), string(alternative.getAsJsonObject(), "chance")));
                }
                drops.add(new MobDrop(string(drop, "id"), string(drop, "chance"), strings(drop.get("extra")), alternatives));
            }
            Map<String, Integer> experience = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Every key ending in xp, for example combat_xp, becomes an experience entry in
                // file order.
                if (entry.getKey().endsWith("xp")) experience.put(entry.getKey(), entry.getValue().getAsInt());
            }
            next.mobDrops.add(new MobDropRecipe(string(json, "name"), drops, intOr(json, "level", 0), intOr(json, "coins", 0),
                    experience, strings(json.get("extra")), owner, string(json, "render")));
            return;
        }
        String output = string(json, "overrideOutputId");
        if (output == null) output = string(json, "result");
        // The output is taken from overrideOutputId first, then result, then the owning item, then
        // output. katgrade skips the owner step: a katgrade recipe with only output uses it, and
        // one with neither gets an empty output list.
        if (output == null && !"katgrade".equals(type)) output = owner;
        if (output == null) output = string(json, "output");
        Map<String, String> grid = new LinkedHashMap<>();
        // Slots are read row by row and blank ones are left out, so grid holds only filled cells
        // in A1 to C3 order.
        for (String key : List.of("A1", "A2", "A3", "B1", "B2", "B3", "C1", "C2", "C3")) {
            String token = string(json, key);
            if (token != null && !token.isBlank()) grid.put(key, token);
        }
        List<String> inputs = strings(json.get("inputs"));
        List<String> cost = strings(json.get("cost"));
        List<String> items = strings(json.get("items"));
        String input = string(json, "input");
        List<String> inputTokens = new ArrayList<>();
        // Only these four types fill inputTokens. Any other type is still stored, but usagesFor
        // cannot find it by its inputs.
        switch (type == null ? "" : type) {
            case "crafting" -> inputTokens.addAll(grid.values());
            case "forge" -> inputTokens.addAll(inputs);
            case "npc_shop" -> inputTokens.addAll(cost);
            case "katgrade" -> {
                if (input != null) inputTokens.add(input);
                inputTokens.addAll(items);
            }
            default -> {
            }
        }
        // For a shop recipe the owning file is the NPC, which lets usagesFor list everything an
        // NPC sells.
        String npc = "npc_shop".equals(type) ? owner : null;
        // A missing type is stored as an empty string, count defaults to 1, and coins, duration
        // and time default to 0.
        next.recipes.add(new Recipe(type == null ? "" : type, inputTokens, output == null ? List.of() : List.of(output),
                intOr(json, "count", 1), string(json, "crafttext"), grid, output, inputs, npc, owner, cost, input, items,
                intOr(json, "coins", 0), intOr(json, "duration", 0), intOr(json, "time", 0)));
    }

    public int itemCount() {
        Data current = data;
        return current == null ? 0 : current.items.size();
    }

    public Collection<NeuItem> items() {
        Data current = data;
        // Returns the values view of the current snapshot; a later load swaps in a new snapshot
        // instead of changing this one.
        return current == null ? List.of() : current.items.values();
    }

    public Optional<NeuItem> find(String internalName) {
        Data current = data;
        if (current == null || internalName == null) return Optional.empty();
        return Optional.ofNullable(current.items.get(internalName));
    }

    public List<NeuItem> browse(int limit) {
        // Sorted by internal name, so the first limit entries are the same whatever the file
        // order.
        return items().stream().sorted(Comparator.comparing(NeuItem::internalName)).limit(limit).toList();
    }

    public List<NeuItem> search(String query, int limit) {
        // Case-insensitive substring match on the id and on the display name with formatting codes
        // removed; an empty query matches every item.
        String needle = query.toLowerCase(Locale.ROOT);
        return items().stream()
                .filter(item -> item.internalName().toLowerCase(Locale.ROOT).contains(needle) || item.cleanName().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing(NeuItem::internalName)).limit(limit).toList();
    }

    public Map<String, List<String>> parents() {
        Data current = data;
        return current == null ? Map.of() : current.parents;
    }

    public List<Recipe> recipesFor(String neuId) {
        Data current = data;
        if (current == null) return List.of();
        // Output tokens may end in a :count suffix, which tokenId strips before comparing.
        return current.recipes.stream().filter(recipe -> recipe.outputTokens().stream().anyMatch(token -> tokenId(token).equals(neuId))).toList();
    }

    public List<Recipe> usagesFor(String neuId) {
        Data current = data;
        if (current == null) return List.of();
        // An item counts as used when it is one of the inputs or is the NPC that sells the shop
        // recipe.
        return current.recipes.stream().filter(recipe -> neuId.equals(recipe.npc())
                || recipe.inputTokens().stream().anyMatch(token -> tokenId(token).equals(neuId))).toList();
    }

    public List<MobDropRecipe> mobDropsForDrop(String neuId) {
        Data current = data;
        if (current == null) return List.of();
        // Matches only the main drop id; alternatives are not searched.
        return current.mobDrops.stream().filter(mob -> mob.drops().stream().anyMatch(drop -> tokenId(drop.id()).equals(neuId))).toList();
    }

    public List<MobDropRecipe> mobDropsForMob(String neuId) {
        Data current = data;
        if (current == null) return List.of();
        // Finds drop tables by the item file that defined them, not by the mob's name.
        return current.mobDrops.stream().filter(mob -> mob.sourceItem().equals(neuId)).toList();
    }

    public String shardInternalName(String attributeKey) {
        Data current = data;
        return current == null ? null : current.shards.get(attributeKey);
    }

    public JsonObject repositoryJson(String repoRelativePath) {
        byte[] bytes = repositoryBytes(repoRelativePath);
        if (bytes == null) return null;
        try {
            // A parse error, or a top-level value that is not an object, gives null, the same as a
            // missing file.
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public byte[] repositoryBytes(String repoRelativePath) {
        // Any read failure, including a missing file or a path that cannot be resolved, gives
        // null.
        try (InputStream in = Files.newInputStream(folder().resolve(repoRelativePath))) {
            return in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** "skyblock:ID"或ID对应的物品, 找不到时为屏障. */
    public ItemStack createItemStack(String id) {
        // Only the skyblock: prefix is removed; an id with a count suffix is looked up as written.
        String internalName = id.startsWith("skyblock:") ? id.substring("skyblock:".length()) : id;
        return find(internalName).map(this::createDisplayStack).orElseGet(() -> barrier(internalName));
    }

    public ItemStack createItemStack(NeuItem item) {
        return createDisplayStack(item);
    }

    /**
     * 每次都是新的物品: 原版物品由itemid和damage得到, 名字和描述来自仓库, custom_data让NeuIds.of得回internalName.
     */
    public ItemStack createDisplayStack(NeuItem item) {
        Identifier legacy = LegacyItemIds.map(item.itemId(), item.damage());
        // When LegacyItemIds.map gives null, itemid is parsed directly as an identifier.
        Item type = item.itemId() == null ? null : BuiltInRegistries.ITEM.getValue(legacy != null ? legacy : Identifier.parse(item.itemId()));
        if (type == null) {
            // A missing itemid gives a barrier named after the item, so the entry still shows
            // something.
            return barrier(item.displayName());
        }
        ItemStack stack = new ItemStack(type);
        stack.set(DataComponents.CUSTOM_NAME, LegacyText.parse(item.displayName()));
        stack.set(DataComponents.LORE, new ItemLore(item.lore().stream().map(LegacyText::parse).toList()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData(item)));
        return stack;
    }

    /** NeuIds.of的反向: 宠物, 药水, 符文, 附魔书和属性碎片的ID带着各自的变种信息. */
    private CompoundTag customData(NeuItem item) {
        String name = item.internalName();
        CompoundTag tag = new CompoundTag();
        // Ids split at the first semicolon into BASE;LEVEL. The shard mapping is checked first, so
        // a shard id never goes through the semicolon rules.
        int semicolon = name.indexOf(';');
        Data current = data;
        String shardKey = current == null ? null : current.shardKeys.get(name);
        if (shardKey != null) {
            tag.putString("id", "ATTRIBUTE_SHARD");
            CompoundTag attributes = new CompoundTag();
            attributes.putInt(shardKey, 1);
            tag.put("attributes", attributes);
        } else if (semicolon > 0) {
            String base = name.substring(0, semicolon);
            // The text after the semicolon must be an integer, or parseInt throws.
            int level = Integer.parseInt(name.substring(semicolon + 1));
            CompoundTag variant = new CompoundTag();
            if (base.startsWith("POTION_")) {
                tag.putString("id", "POTION");
                // Example: POTION_SPEED;2 gives potion "speed" and potion_level 2.
                tag.putString("potion", base.substring("POTION_".length()).toLowerCase(Locale.ROOT));
                tag.putInt("potion_level", level);
            } else if (base.endsWith("_RUNE")) {
                tag.putString("id", "RUNE");
                // Example: MUSIC_RUNE;3 gives runes {music: 3}.
                variant.putInt(base.substring(0, base.length() - "_RUNE".length()).toLowerCase(Locale.ROOT), level);
                tag.put("runes", variant);
            } else if ("minecraft:enchanted_book".equals(item.itemId())) {
                tag.putString("id", "ENCHANTED_BOOK");
                // This layout is used only when the itemid is the vanilla enchanted book, and the
                // whole lower-cased base becomes the enchantment key.
                variant.putInt(base.toLowerCase(Locale.ROOT), level);
                tag.put("enchantments", variant);
            } else {
                tag.putString("id", "PET");
                // Every other BASE;LEVEL id is built as a pet. Example: TIGER;4 gives tier
                // LEGENDARY, and any level of 8 or more gives VERY_SPECIAL.
                tag.putString("petInfo", "{\"type\":\"" + base + "\",\"tier\":\"" + PET_RARITIES[Math.min(level, PET_RARITIES.length - 1)] + "\"}");
            }
        } else {
            // A plain id is stored unchanged under id.
            tag.putString("id", name);
        }
        return tag;
    }

    private static ItemStack barrier(String name) {
        ItemStack stack = new ItemStack(Items.BARRIER);
        stack.set(DataComponents.CUSTOM_NAME, LegacyText.parse(name));
        return stack;
    }

    /** 去掉"ID:数量"里的数量. */
    private static String tokenId(String token) {
        // Null becomes an empty string, so callers can compare with equals without a null check.
        if (token == null) return "";
        String id = token.trim();
        int colon = id.lastIndexOf(':');
        if (colon > 0) {
            try {
                Double.parseDouble(id.substring(colon + 1));
                // Only a numeric suffix after the last colon is removed: ENCHANTED_DIAMOND:32
                // gives ENCHANTED_DIAMOND, while A:B is kept whole because B is not a number.
                return id.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        return id;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Arrays, objects and JSON null count as missing, and numbers come back in their string
        // form.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static int intOr(JsonObject json, String key, int fallback) {
        JsonElement element = json.get(key);
        // A primitive that is not numeric throws NumberFormatException instead of falling back.
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // A missing value or one that is not an array gives an empty array, so callers can loop
        // without a check.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            // A nested array or object inside the list makes getAsString throw.
            for (JsonElement value : element.getAsJsonArray()) result.add(value.getAsString());
        }
        return result;
    }

    /**
     * One repository snapshot, filled only inside load before it is published and not changed
     * afterwards.
     */
    private static final class Data {
        private final String version;
        /**
         * Keyed by internal name, in the order each name was first seen.
         */
        private final Map<String, NeuItem> items = new LinkedHashMap<>();
        private final List<Recipe> recipes = new ArrayList<>();
        private final List<MobDropRecipe> mobDrops = new ArrayList<>();
        private final Map<String, List<String>> parents = new LinkedHashMap<>();
        private final Map<String, String> shards = new HashMap<>();
        /** 碎片ID到属性名, shards的反向. */
        private final Map<String, String> shardKeys = new HashMap<>();

        private Data(String version) {
            this.version = version;
        }
    }

    public record NeuItem(String internalName, String displayName, String itemId, int damage, List<String> lore, List<String> info,
                          boolean hasLocation, int x, int y, int z, String island) {
        public String cleanName() {
            // Strips § formatting codes so that search can match plain text.
            return ChatFormatting.stripFormatting(displayName);
        }

        public String locationText() {
            // Example: island hub at 1, 70, -3 gives "hub (1, 70, -3)"; an item with no location
            // gives an empty string.
            return hasLocation ? island + " (" + x + ", " + y + ", " + z + ")" : "";
        }
    }

    /**
     * inputTokens and outputTokens are the lists that lookups search, and the other fields keep
     * the raw values for each recipe type.
     */
    public record Recipe(String type, List<String> inputTokens, List<String> outputTokens, int count, String extraText,
                         Map<String, String> grid, String output, List<String> inputs, String npc, String sourceItem,
                         List<String> cost, String input, List<String> items, int coins, int duration, int time) {
    }

    public record MobDropRecipe(String name, List<MobDrop> drops, int level, int coins, Map<String, Integer> experience,
                                List<String> extra, String sourceItem, String render) {
    }

    public record MobDrop(String id, String chance, List<String> extra, List<MobDropAlternative> alternatives) {
    }

    public record MobDropAlternative(String id, String chance) {
    }
}
