/*
 * Keeps a snapshot of each storage page's items and whether the page is unlocked, scoped to the
 * current player and profile, and persists it as JSON under the config directory.
 * captureCurrentScreen routes an open chest screen by its title: the "Storage" overview updates
 * availability from its icons, while a page title is parsed into a ContainerPage and that page's
 * slots are copied. Most entry points first call ensureLoaded, which calls ensureIdentity, so a
 * change of user drops the in-memory state before the file for the current player and profile is
 * read. Every change sets dirty, and flushIfDirty writes at most once per second. Items are stored
 * as Base64 of compressed NBT produced through the item codec with the level's registries, so both
 * loading and saving need ToolList.mc.level to be non-null.
 */
package pers.XiaoShadiao.skydiao.utils.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.ToolList;

public final class ContainerStorageCache {
    public static final ContainerStorageCache INSTANCE = new ContainerStorageCache();

    private static final Logger LOGGER = LogManager.getLogger("XSD ContainerPreview");
    /**
     * Group 1 is the open page and group 2 is the number of unlocked pages, so "Ender Chest ✦
     * (2/5)" is page 2 of 5.
     */
    private static final Pattern ENDER_CHEST_TITLE = Pattern.compile("^Ender Chest\\s*(?:✦\\s*)?\\((\\d+)/(\\d+)\\)$");
    /**
     * Any text ending in "Backpack" matches, with group 1 as the slot number, e.g. "Small Backpack
     * (Slot #7)" gives 7.
     */
    private static final Pattern BACKPACK_TITLE = Pattern.compile("^.+Backpack\\s*(?:✦\\s*)?\\(Slot #(\\d+)\\)$");
    private static final Path CONFIG_DIR = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("skydiao/storage-preview");

    /**
     * Keyed by ContainerPage.key(); holds only pages that were loaded from disk or captured.
     */
    private final Map<String, CachedPage> pages = new HashMap<>();
    /**
     * Keyed the same way; a key that is absent here is reported as available by isAvailable.
     */
    private final Map<String, Boolean> availability = new HashMap<>();

    /**
     * playerId and profileId name the owner of the map contents, and loadedFile is the file those
     * contents came from.
     */
    private String playerId;
    private String profileId;
    private Path loadedFile;
    /**
     * Set to true even after a failed read so the file is not re-read on every call; only an
     * identity or profile change resets it.
     */
    private volatile boolean loaded;
    private volatile boolean dirty;
    private long lastSaveTime;

    private ContainerStorageCache() {
    }

    /**
     * rows counts storage rows only, so items holds rows * 9 stacks in slot order; the compact
     * constructor stores an unmodifiable copy.
     */
    public record CachedPage(int rows, List<ItemStack> items) {
        public CachedPage {
            items = List.copyOf(items);
        }

        /**
         * Out-of-range slots yield ItemStack.EMPTY instead of throwing.
         */
        public ItemStack item(int slot) {
            return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
        }
    }

    /**
     * Does not trigger a load; returns null for a page that has never been cached.
     */
    public CachedPage page(ContainerPage page) {
        return pages.get(page.key());
    }

    public void setProfileId(String newProfileId) {
        if (newProfileId == null || newProfileId.isBlank()) {
            return;
        }

        ensureIdentity();

        // Profile ids are compared lowercase, so "ABC" and "abc" map to the same file.
        String normalized = newProfileId.toLowerCase(Locale.ROOT);
        if (normalized.equals(profileId)) {
            return;
        }

        // Pending changes are written to the old profile's file before switching; the level check
        // is needed because encoding uses its registries.
        if (dirty && ToolList.mc.level != null) {
            save();
        }

        // Data gathered while the profile was unknown is carried into the new profile. putIfAbsent
        // lets entries already in the new profile's file win, and dirty is set so the merged
        // result gets saved.
        boolean migrateUnknown = profileId == null || "unknown".equals(profileId);
        Map<String, CachedPage> unknownPages = migrateUnknown ? Map.copyOf(pages) : Map.of();
        Map<String, Boolean> unknownAvailability = migrateUnknown ? Map.copyOf(availability) : Map.of();

        profileId = normalized;
        pages.clear();
        availability.clear();
        loaded = false;
        // loadedFile is set before ensureLoaded so that its file comparison matches and does not
        // clear the maps a second time.
        loadedFile = currentFile();
        dirty = false;
        ensureLoaded();

        if (!unknownPages.isEmpty()) {
            unknownPages.forEach(pages::putIfAbsent);
            dirty = true;
        }
        if (!unknownAvailability.isEmpty()) {
            unknownAvailability.forEach(availability::putIfAbsent);
            dirty = true;
        }
    }

    public void ensureLoaded() {
        ensureIdentity();

        // Without a level nothing is read and loaded stays false, so a later call retries once a
        // level exists.
        if (loaded || ToolList.mc.level == null) {
            return;
        }

        Path file = currentFile();
        // A different target file means the maps belong to another owner, so they are emptied
        // before reading.
        if (!file.equals(loadedFile)) {
            pages.clear();
            availability.clear();
            loadedFile = file;
        }

        // A missing file counts as a successful load of an empty cache.
        if (!Files.exists(file)) {
            loaded = true;
            LOGGER.info("容器预览缓存文件不存在，使用空缓存: {}", file);
            return;
        }

        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject savedPages = root.getAsJsonObject("pages");
            if (savedPages != null) {
                for (Map.Entry<String, JsonElement> pageEntry : savedPages.entrySet()) {
                    // Each page is parsed in its own try, so one malformed page is logged and
                    // skipped without losing the rest.
                    try {
                        JsonObject pageObject = pageEntry.getValue().getAsJsonObject();
                        int rows = pageObject.get("rows").getAsInt();
                        if (rows <= 0 || rows > 6) {
                            continue;
                        }

                        // The list is prefilled with EMPTY because only non-empty slots are saved;
                        // slots absent from the JSON stay empty.
                        List<ItemStack> items = new ArrayList<>(rows * 9);
                        for (int i = 0; i < rows * 9; i++) {
                            items.add(ItemStack.EMPTY);
                        }

                        JsonArray itemArray = pageObject.getAsJsonArray("items");
                        if (itemArray != null) {
                            for (JsonElement itemElement : itemArray) {
                                JsonObject itemObject = itemElement.getAsJsonObject();
                                int slot = itemObject.get("slot").getAsInt();
                                // Slots outside rows * 9 are dropped, e.g. slot 27 on a 3-row
                                // page, which has 27 slots numbered 0 to 26.
                                if (slot < 0 || slot >= items.size()) {
                                    continue;
                                }

                                ItemStack stack = decodeStack(itemObject.get("data").getAsString());
                                if (!stack.isEmpty()) {
                                    items.set(slot, stack);
                                }
                            }
                        }

                        pages.put(pageEntry.getKey(), new CachedPage(rows, items));
                    } catch (Exception pageException) {
                        LOGGER.warn("读取存储页 {} 失败", pageEntry.getKey(), pageException);
                    }
                }
            }

            JsonObject availabilityObject = root.getAsJsonObject("availability");
            if (availabilityObject != null) {
                // Saved availability replaces whatever was in memory, but pages are kept.
                availability.clear();
                for (Map.Entry<String, JsonElement> entry : availabilityObject.entrySet()) {
                    availability.put(entry.getKey(), entry.getValue().getAsBoolean());
                }
            }

            // Having saved contents proves a page was opened, so it is marked available even if
            // the file said otherwise.
            for (String key : pages.keySet()) {
                availability.put(key, true);
            }

            if (!availability.isEmpty() && !availability.containsValue(Boolean.TRUE)) {
                // Treat an all-locked cache as unreliable.
                availability.clear();
            }

            loaded = true;
            LOGGER.info("已加载 {} 个容器预览页: {}", pages.size(), file);
        } catch (Exception e) {
            loaded = true;
            LOGGER.warn("读取容器预览缓存失败: {}", file, e);
        }
    }

    /**
     * Runs on every ensureLoaded. A new user id wipes the maps and profileId, so the next file is
     * the "unknown" profile of that player until setProfileId is called.
     */
    private void ensureIdentity() {
        String currentPlayer = currentPlayerId();
        if (!Objects.equals(playerId, currentPlayer)) {
            playerId = currentPlayer;
            profileId = null;
            pages.clear();
            availability.clear();
            loaded = false;
            loadedFile = null;
        }
    }

    private static String currentPlayerId() {
        return ToolList.mc.getUser() == null
                ? null
                : ToolList.mc.getUser().getProfileId().toString();
    }

    /**
     * Gives config/skydiao/storage-preview/<player id>/<profile>.json, falling back to
     * "unknown-player" and "unknown.json" when the ids are missing.
     */
    private Path currentFile() {
        String safePlayer = playerId == null || playerId.isBlank() ? "unknown-player" : playerId;
        String safeProfile = profileId == null || profileId.isBlank() ? "unknown" : profileId;
        return CONFIG_DIR.resolve(safePlayer).resolve(safeProfile + ".json");
    }

    public void captureCurrentScreen() {
        ensureLoaded();

        Screen screen = ToolList.mc.gui.screen();
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            return;
        }

        String rawTitle = container.getTitle().getString();
        // The overview is recognised only by the exact title "Storage" after colour codes are
        // stripped and the title is trimmed.
        if (isStorageOverview(rawTitle)) {
            if (container.getMenu() instanceof ChestMenu chestMenu) {
                captureOverview(chestMenu);
            }
            return;
        }

        ContainerPage page = parsePage(rawTitle);
        if (page == null || !(container.getMenu() instanceof ChestMenu chestMenu)) {
            return;
        }

        // For ender chest titles this also updates availability from the "(n/m)" count before the
        // contents are captured.
        observeTitle(rawTitle);
        capture(chestMenu, page);
    }

    public void captureOverview(ChestMenu overview) {
        ensureLoaded();
        // Expects at least 45 slots: ender chest icons sit at slots 9 to 17 and backpack icons at
        // slots 27 to 44.
        if (overview.slots.size() < 45) {
            return;
        }

        int populatedSlots = 0;
        for (int i = 0; i < 9; i++) {
            if (!overview.slots.get(9 + i).getItem().isEmpty()) {
                populatedSlots++;
            }
        }
        for (int i = 0; i < 18; i++) {
            if (!overview.slots.get(27 + i).getItem().isEmpty()) {
                populatedSlots++;
            }
        }
        // When every icon slot is empty the menu is left alone, so a menu whose items have not
        // arrived yet does not mark all 27 pages locked.
        if (populatedSlots == 0) {
            return;
        }

        boolean changed = false;
        // Page i reads slot 8 + i, so ec:1 is slot 9 and ec:9 is slot 17; backpack page i reads
        // slot 26 + i, so bp:1 is slot 27 and bp:18 is slot 44.
        for (int i = 1; i <= 9; i++) {
            changed |= setAvailability(ContainerPage.enderChest(i).key(),
                    isUnlockedIcon(overview.slots.get(8 + i).getItem()));
        }
        for (int i = 1; i <= 18; i++) {
            changed |= setAvailability(ContainerPage.backpack(i).key(),
                    isUnlockedIcon(overview.slots.get(26 + i).getItem()));
        }
        if (changed) {
            dirty = true;
        }
    }

    public void observeTitle(String rawTitle) {
        ensureLoaded();

        String title = ToolList.getInstance().deleteColorCode(rawTitle == null ? "" : rawTitle).trim();
        Matcher enderMatcher = ENDER_CHEST_TITLE.matcher(title);
        if (!enderMatcher.matches()) {
            return;
        }

        // The count after the slash sets the unlocked range, e.g. "(2/5)" marks ec:1 to ec:5
        // unlocked and ec:6 to ec:9 locked; a count outside 1 to 9 is ignored.
        int unlockedPages = Integer.parseInt(enderMatcher.group(2));
        if (unlockedPages < 1 || unlockedPages > 9) {
            return;
        }

        boolean changed = false;
        for (int i = 1; i <= 9; i++) {
            changed |= setAvailability(ContainerPage.enderChest(i).key(), i <= unlockedPages);
        }
        if (changed) {
            dirty = true;
        }
    }

    public static boolean isStorageOverview(String rawTitle) {
        String title = ToolList.getInstance().deleteColorCode(rawTitle == null ? "" : rawTitle).trim();
        return "Storage".equals(title);
    }

    public boolean isAvailable(ContainerPage page) {
        ensureLoaded();
        // Pages with no recorded state default to available.
        return availability.getOrDefault(page.key(), true);
    }

    private boolean setAvailability(String pageKey, boolean unlocked) {
        // Returns true when the key is new or its value flipped, which callers use to decide
        // whether to set dirty.
        Boolean previous = availability.put(pageKey, unlocked);
        return previous == null || previous != unlocked;
    }

    // Empty slots, red or brown panes and gray dye mark a locked page.
    private static boolean isUnlockedIcon(ItemStack icon) {
        if (icon.isEmpty()
                || icon.is(Items.STAINED_GLASS_PANE.red())
                || icon.is(Items.STAINED_GLASS_PANE.brown())
                || icon.is(Items.DYE.gray())) {
            return false;
        }
        return true;
    }

    public void capture(ChestMenu menu, ContainerPage page) {
        ensureLoaded();

        // The first menu row (slots 0 to 8) is not stored; a 6-row menu gives 5 rows, 45 stacks
        // taken from slots 9 to 53.
        int rows = menu.getRowCount() - 1;
        int slotCount = rows * 9;
        if (rows <= 0 || rows > 6 || menu.slots.size() < 9 + slotCount) {
            return;
        }

        // Being able to open a page proves it is unlocked.
        if (setAvailability(page.key(), true)) {
            dirty = true;
        }

        CachedPage cached = pages.get(page.key());
        // An identical snapshot returns early so that reopening an unchanged page does not mark
        // the cache dirty.
        if (cached != null && cached.rows() == rows && matches(cached, menu)) {
            return;
        }

        List<ItemStack> items = new ArrayList<>(slotCount);
        for (int i = 0; i < slotCount; i++) {
            // Copies are stored so later changes in the live menu do not alter the cached page.
            items.add(menu.slots.get(9 + i).getItem().copy());
        }

        pages.put(page.key(), new CachedPage(rows, items));
        dirty = true;
    }

    /**
     * Compares each cached stack with the menu slot 9 positions further on, using
     * ItemStack.matches; the caller has already checked that rows are equal, so every index is in
     * range.
     */
    private static boolean matches(CachedPage cached, ChestMenu menu) {
        List<ItemStack> cachedItems = cached.items();
        for (int i = 0; i < cachedItems.size(); i++) {
            if (!ItemStack.matches(cachedItems.get(i), menu.slots.get(9 + i).getItem())) {
                return false;
            }
        }
        return true;
    }

    public void flushIfDirty() {
        if (!dirty || ToolList.mc.level == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Saves are throttled to one per 1000 ms; a skipped call leaves dirty set, so a later call
        // writes the change.
        if (now - lastSaveTime < 1000) {
            return;
        }
        // The timestamp is updated before saving, so a failing save also waits a second before the
        // next attempt.
        lastSaveTime = now;
        save();
    }

    /**
     * Writes {"pages":{key:{"rows":n,"items":[{"slot":i,"data":...}]}},"availability":{key:bool}}.
     * Empty stacks are omitted because loading refills them, and an item that fails to encode is
     * logged and left out without aborting the page.
     */
    private void save() {
        try {
            RegistryOps<Tag> ops = ops();
            JsonObject savedPages = new JsonObject();

            for (Map.Entry<String, CachedPage> pageEntry : pages.entrySet()) {
                CachedPage page = pageEntry.getValue();
                JsonObject pageObject = new JsonObject();
                pageObject.addProperty("rows", page.rows());

                JsonArray items = new JsonArray();
                for (int i = 0; i < page.items().size(); i++) {
                    ItemStack stack = page.items().get(i);
                    if (stack.isEmpty()) {
                        continue;
                    }

                    try {
                        JsonObject itemObject = new JsonObject();
                        itemObject.addProperty("slot", i);
                        itemObject.addProperty("data", encodeStack(stack, ops));
                        items.add(itemObject);
                    } catch (Exception itemException) {
                        LOGGER.warn("序列化存储页 {} 的第 {} 个物品失败", pageEntry.getKey(), i, itemException);
                    }
                }

                pageObject.add("items", items);
                savedPages.add(pageEntry.getKey(), pageObject);
            }

            JsonObject root = new JsonObject();
            root.add("pages", savedPages);

            if (!availability.isEmpty()) {
                JsonObject availabilityObject = new JsonObject();
                availability.forEach(availabilityObject::addProperty);
                root.add("availability", availabilityObject);
            }

            Path file = currentFile();
            Files.createDirectories(file.getParent());
            Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
            // dirty is cleared only after a successful write, so a failed save is retried by a
            // later flush.
            dirty = false;
        } catch (Exception e) {
            LOGGER.warn("保存容器预览缓存失败: {}", currentFile(), e);
        }
    }

    /**
     * The codec output is wrapped under "item" in a compound because NbtIo.writeCompressed takes a
     * CompoundTag; the compressed bytes are then Base64-encoded so they fit in a JSON string.
     */
    private static String encodeStack(ItemStack stack, RegistryOps<Tag> ops) {
        Tag stackNbt = ItemStack.CODEC.encodeStart(ops, stack).getOrThrow();
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("item", stackNbt);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            NbtIo.writeCompressed(wrapper, output);
        } catch (Exception e) {
            throw new IllegalStateException("写入物品 NBT 失败", e);
        }

        return Base64.getEncoder().encodeToString(output.toByteArray());
    }

    /**
     * Reverses encodeStack; a missing "item" entry or any decoding error yields EMPTY, which the
     * loader treats as an empty slot.
     */
    private static ItemStack decodeStack(String encoded) {
        try {
            byte[] bytes = Base64.getDecoder().decode(encoded);
            CompoundTag wrapper = NbtIo.readCompressed(
                    new ByteArrayInputStream(bytes),
                    NbtAccounter.unlimitedHeap()
            );
            Tag stackNbt = wrapper.get("item");
            if (stackNbt == null) {
                return ItemStack.EMPTY;
            }
            return ItemStack.CODEC.parse(ops(), stackNbt).getOrThrow();
        } catch (Exception e) {
            LOGGER.warn("读取缓存的物品失败", e);
            return ItemStack.EMPTY;
        }
    }

    /**
     * Dereferences the level's registry access, so it is reached only on paths that have already
     * checked that the level is non-null.
     */
    private static RegistryOps<Tag> ops() {
        return RegistryOps.create(NbtOps.INSTANCE, ToolList.mc.level.registryAccess());
    }

    /**
     * Ender chest pages must be 1 to 9 and backpack slots 1 to 18. "Ender Chest (3/9)" gives ec:3,
     * "Big Backpack (Slot #19)" gives null, and so does any other title.
     */
    public static ContainerPage parsePage(String rawTitle) {
        String title = ToolList.getInstance().deleteColorCode(rawTitle == null ? "" : rawTitle).trim();

        Matcher enderMatcher = ENDER_CHEST_TITLE.matcher(title);
        if (enderMatcher.matches()) {
            int page = Integer.parseInt(enderMatcher.group(1));
            return page >= 1 && page <= 9 ? ContainerPage.enderChest(page) : null;
        }

        Matcher backpackMatcher = BACKPACK_TITLE.matcher(title);
        if (backpackMatcher.matches()) {
            int page = Integer.parseInt(backpackMatcher.group(1));
            return page >= 1 && page <= 18 ? ContainerPage.backpack(page) : null;
        }

        return null;
    }
}
