/*
 * Shows a chest menu as an overlay of player-head buttons, with the dungeon map drawn above when
 * it is available. Each tick the container slots are compared with a stored snapshot; on a change,
 * refreshEntries rebuilds the buttons from player-head items, takes classes from a tab-list cache,
 * places them by configured slot rules, and then layout positions everything. Rendering and click
 * handling both read the x and y that layout stores on each Entry. Clicking a button, or a player
 * hovered on the map, sends a pickup click on that head's slot, posts a chat message and closes
 * the screen one tick later.
 */
package pers.XiaoShadiao.skydiao.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.hud.DungeonMapHUD;
import pers.XiaoShadiao.skydiao.hud.XSDHUD;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonClass;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;
import pers.XiaoShadiao.skydiao.utils.tab.TabReader;

public class LeapOverlayScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Sizes and gaps are in GUI pixels; DEFAULT_BUTTON_HEIGHT is used only when the configured
     * button size is null.
     */
    private static final int DEFAULT_BUTTON_HEIGHT = 50;
    private static final int BUTTON_SPACING = 8;
    private static final int MAP_SPACING = 12;
    private static final int RECOMMEND_GAP = 16;
    private static final int RECOMMEND_LABEL_SPACING = 6;
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Rebuilds at once only after a full snapshot exists; before that the name is just stored, and
     * the refresh in init applies it.
     */
    public void setRecommendLeapPlayer1(String recommendLeapPlayer1) {
        this.recommendLeapPlayer1 = recommendLeapPlayer1;
        if (lastItems != null) {
            refreshEntries();
        }
    }

    /**
     * Same rule as the first setter: it rebuilds only once lastItems is set.
     */
    public void setRecommendLeapPlayer2(String recommendLeapPlayer2) {
        this.recommendLeapPlayer2 = recommendLeapPlayer2;
        if (lastItems != null) {
            refreshEntries();
        }
    }

    /**
     * Matched case-insensitively, after trimming, against the hover names of head items; null or
     * blank values are skipped.
     */
    private String recommendLeapPlayer1, recommendLeapPlayer2;
    private final ChestMenu menu;
    private final int buttonHeight;
    private final int buttonWidth;
    private final int headSize;

    /**
     * Grid buttons in assigned-slot order; recommended holds separate copies so its positions
     * never overwrite the grid ones.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final List<Entry> recommended = new ArrayList<>();
    /**
     * Static and shared by every instance, keyed by tab-list player name; entries are only added
     * or overwritten, so a name keeps its last seen class.
     */
    private static final Map<String, DungeonClass> CLASS_CACHE = new HashMap<>();

    /**
     * Copies of the container stacks from the last rebuild; null means the next itemsChanged call
     * reports a change.
     */
    private List<ItemStack> lastItems;
    private boolean mapVisible;
    private float mapScale = 1.0f;
    private int mapX;
    private int mapY;
    private int recommendLabelY;
    /**
     * UUID that the map renderer reports as hovered this frame; mouseClicked reads it.
     */
    private UUID hoveredMapPlayer;

    public LeapOverlayScreen(ChestMenu menu, Component title) {
        super(menu, ToolList.mc.player.getInventory(), title, 450, 500);
        this.menu = menu;

        Integer configured = ConfigManager.dungeonLeapMenuButtonSize.getValue();
        int height = configured == null ? DEFAULT_BUTTON_HEIGHT : configured;
        // Height is clamped to 36..80 and width and head scale from it: a configured 50 gives
        // width round(130) = 130 and head 24; a configured 100 clamps to 80, giving width 208 and
        // head round(38.4) = 38.
        this.buttonHeight = Math.max(36, Math.min(80, height));
        this.buttonWidth = Math.round(this.buttonHeight * 2.6f);
        this.headSize = Math.round(this.buttonHeight * 0.48f);
    }
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    protected void init() {
        // init runs on open and again on resize, so refreshing here redoes layout for the new
        // screen size.
        super.init();
        refreshEntries();
    }
    private boolean itemsChanged() {
        // Only the chest rows count (rows * 9); the player inventory slots that follow are
        // ignored.
        int containerSlots = this.menu.getRowCount() * 9;
        if (this.lastItems == null || this.lastItems.size() != containerSlots) return true;
        for (int i = 0; i < containerSlots && i < this.menu.slots.size(); i++) {
            // ItemStack.matches compares item, count and components, so a changed lore such as a
            // new dead status also triggers a rebuild.
            if (!ItemStack.matches(this.lastItems.get(i), this.menu.slots.get(i).getItem())) return true;
        }
        return false;
    }
    private void refreshEntries() {
        // Read the tab list first so classes that have just appeared apply to this rebuild.
        refreshClassCache();
        int containerSlots = this.menu.getRowCount() * 9;
        List<Entry> found = new ArrayList<>();
        List<ItemStack> items = new ArrayList<>(containerSlots);

        for (int slot = 0; slot < containerSlots && slot < this.menu.slots.size(); slot++) {
            ItemStack stack = this.menu.slots.get(slot).getItem();
            // Copies are stored so later in-place changes to slot stacks still differ from the
            // snapshot.
            items.add(stack.copy());
            // Only player heads with a profile become buttons, but every stack still goes into the
            // snapshot.
            if (!stack.is(Items.PLAYER_HEAD) || !stack.has(DataComponents.PROFILE)) continue;

            ResolvableProfile profile = stack.get(DataComponents.PROFILE);
            if (profile == null) continue;

            // The hover name is the key that links the head to its tab-list class and to the
            // recommend names.
            String name = stack.getHoverName().getString();
            DungeonClass dungeonClass = CLASS_CACHE.getOrDefault(name, DungeonClass.UNKNOWN);
            // The container id and raw slot index are kept so clickEntry can click this exact
            // slot.
            found.add(new Entry(profile, name, dungeonClass, statusOf(stack), this.menu.containerId, slot));
        }
        // If the menu has fewer slots than rows * 9, the snapshot stays null and itemsChanged then
        // reports a change on every tick.
        this.lastItems = items.size() == containerSlots ? items : null;
        // Sorted by class display name, then player name; this order breaks ties in findMatch and
        // decides how free slots are filled.
        found.sort(Comparator.comparing((Entry entry) -> entry.dungeonClass.displayName())
                .thenComparing(entry -> entry.name));

        this.entries.clear();
        this.entries.addAll(assignSlots(found));
        this.recommended.clear();
        // For each name, the first matching head is copied. The same name given twice yields two
        // copies, and at most two recommended buttons are produced.
        for (String name : new String[]{this.recommendLeapPlayer1, this.recommendLeapPlayer2}) {
            if (name == null || name.isBlank()) continue;
            for (Entry entry : found) {
                if (entry.name.equalsIgnoreCase(name.trim())) {
                    this.recommended.add(copyOf(entry));
                    break;
                }
            }
        }
        // Runs last because positions depend on both final lists and on each entry's slot.
        this.layout();
    }

    // Fills the four grid slots by the configured priority rules, then with the remaining players in sort order.
    private static List<Entry> assignSlots(List<Entry> sorted) {
        List<List<String>> slotRules = readSlotRules();
        Entry[] slots = new Entry[4];
        boolean[] used = new boolean[sorted.size()];

        // For each slot, rules are tried left to right and the first rule with an unused match
        // wins. A player taken by an earlier slot can't fill a later one.
        for (int slot = 0; slot < slots.length; slot++) {
            for (String rule : slotRules.get(slot)) {
                int match = findMatch(sorted, used, rule);
                if (match < 0) continue;
                slots[slot] = sorted.get(match);
                used[match] = true;
                break;
            }
        }

        // Slots with no rule match take the next unused player in sort order; next only moves
        // forward because used flags never reset, and when players run out the remaining slots
        // stay null.
        int next = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) continue;
            while (next < sorted.size() && used[next]) next++;
            if (next >= sorted.size()) break;
            slots[slot] = sorted.get(next);
            used[next] = true;
        }

        // Filled grid slots keep their index even past a gap, e.g. slot 3 filled by a rule while
        // slot 2 stayed empty, so layout leaves that cell blank.
        List<Entry> result = new ArrayList<>(sorted.size());
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) continue;
            slots[slot].slot = slot;
            result.add(slots[slot]);
        }
        // Unused players remain only when all four slots are full, so they get slots 4, 5 and so
        // on, in rows below the grid.
        for (int i = 0; i < sorted.size(); i++) {
            if (used[i]) continue;
            Entry entry = sorted.get(i);
            entry.slot = result.size();
            result.add(entry);
        }
        return result;
    }

    private static List<List<String>> readSlotRules() {
        String raw = ConfigManager.dungeonLeapSlotPriority.getValue();
        // The limit -1 keeps empty fields, so each field maps to its own slot: "Mage,Tank;;Healer"
        // gives [[Mage, Tank], [], [Healer], []]. Slots with no field get an empty list.
        String[] slots = raw.split(";", -1);
        List<List<String>> rules = new ArrayList<>(4);
        for (int slot = 0; slot < 4; slot++) {
            List<String> slotRules = new ArrayList<>();
            if (slot < slots.length) {
                for (String rule : slots[slot].split(",")) {
                    String trimmed = rule.trim();
                    if (!trimmed.isEmpty()) slotRules.add(trimmed);
                }
            }
            rules.add(slotRules);
        }
        return rules;
    }

    private static int findMatch(List<Entry> sorted, boolean[] used, String rule) {
        // A rule matches by class when it parses to a known class, and by case-insensitive exact
        // player name in any case. The first unused index in sort order is returned, or -1 if none
        // matches.
        DungeonClass ruleClass = DungeonClass.from(rule);
        for (int i = 0; i < sorted.size(); i++) {
            if (used[i]) continue;
            Entry entry = sorted.get(i);
            if ((ruleClass != DungeonClass.UNKNOWN && entry.dungeonClass == ruleClass) || entry.name.equalsIgnoreCase(rule)) {
                return i;
            }
        }
        return -1;
    }

    private static Entry copyOf(Entry entry) {
        // A fresh Entry starts at slot -1 with its own x and y, while profile and other data are
        // shared with the grid entry.
        return new Entry(entry.profile, entry.name, entry.dungeonClass, entry.status, entry.syncId, entry.slotId);
    }

    private void layout() {
        // Stored so containerTick can detect when map availability flips and redo layout.
        this.mapVisible = DungeonMapHUD.canRenderMap();

        int rows = 0;
        for (Entry entry : this.entries) {
            // Rows come from the highest slot: slots 0..4 give 4 / 2 + 1 = 3 rows. Math.max guards
            // against an unassigned -1.
            rows = Math.max(rows, Math.max(0, entry.slot) / 2 + 1);
        }

        int width = this.buttonWidth * 2 + BUTTON_SPACING;
        int buttonsHeight = rows * this.buttonHeight + Math.max(0, rows - 1) * BUTTON_SPACING;
        // Always reserves the gap, label line, spacing and one button row. The two recommend names
        // fit on one row, so this is the whole recommend area even when it is empty.
        int labelHeightCost = RECOMMEND_GAP + MC.font.lineHeight + RECOMMEND_LABEL_SPACING + this.buttonHeight;

        int mapSize = 128;
        int mapSpacing = this.mapVisible ? MAP_SPACING : 0;
        this.mapScale = 1f;
        if (this.mapVisible) {
            // The map gets whatever height the rest leaves. E.g. height 300, buttonHeight 50, two
            // rows (108), a line height of 9 (label cost 81) gives 300 - 16 - 108 - 81 - 12 = 83,
            // so scale 83 / 128 and a map of 83 px; the scale never drops below 0.5.
            int available = this.height - RECOMMEND_GAP - buttonsHeight - labelHeightCost - mapSpacing;
            if (available < mapSize) {
                this.mapScale = Math.max(0.5f, available / (float) mapSize);
                mapSize = Math.round(128 * this.mapScale);
            }
        }
        int groupHeight = buttonsHeight + labelHeightCost + (this.mapVisible ? mapSize + mapSpacing : 0);
        // The whole stack (map, grid, label, recommended row) is centred vertically.
        int y = (this.height - groupHeight) / 2;
        if (this.mapVisible) {
            this.mapX = (this.width - mapSize) / 2;
            this.mapY = y;
            y += mapSize + mapSpacing;
        } else {
            this.mapX = 0;
            this.mapY = 0;
            // Cleared so a stale UUID can't turn a later click into a map click.
            this.hoveredMapPlayer = null;
        }

        int x = (this.width - width) / 2;
        for (Entry entry : this.entries) {
            int slot = Math.max(0, entry.slot);
            // Two columns: even slots go left and odd slots go right, with rows from slot / 2.
            entry.x = x + (slot % 2) * (this.buttonWidth + BUTTON_SPACING);
            entry.y = y + (slot / 2) * (this.buttonHeight + BUTTON_SPACING);
        }
        this.recommendLabelY = y + buttonsHeight + RECOMMEND_GAP;
        int recommendY = this.recommendLabelY + MC.font.lineHeight + RECOMMEND_LABEL_SPACING;
        for (int i = 0; i < this.recommended.size(); i++) {
            Entry entry = this.recommended.get(i);
            // Recommended buttons are placed by list index, not by slot.
            entry.x = x + (i % 2) * (this.buttonWidth + BUTTON_SPACING);
            entry.y = recommendY + (i / 2) * (this.buttonHeight + BUTTON_SPACING);
        }
    }
    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // The button hover is found first so the map can highlight that player's marker. In turn,
        // the map's hovered player highlights the matching buttons.
        Entry buttonHovered = entryAt(mouseX, mouseY);
        if (this.mapVisible) {
            this.hoveredMapPlayer = XSDHUD.dungeonMapHUD.renderMap(graphics, this.mapX, this.mapY, this.mapScale, mouseX, mouseY,
                    buttonHovered == null ? null : buttonHovered.profile.partialProfile().id());
        } else {
            this.hoveredMapPlayer = null;
        }

        for (Entry entry : this.entries) {
            drawEntry(graphics, entry, entry == buttonHovered || isHoveredOnMap(entry));
        }

        if (!this.recommended.isEmpty()) {
            // The label is drawn only when at least one recommendation matched.
            Component label = Component.literal("推荐Leap").withColor(0xFF55FFFF);
            graphics.centeredText(MC.font, label, this.width / 2, this.recommendLabelY, -1);
        }
        for (Entry entry : this.recommended) {
            drawEntry(graphics, entry, entry == buttonHovered || isHoveredOnMap(entry));
        }
    }
    private void drawEntry(GuiGraphicsExtractor graphics, Entry entry, boolean hovered) {
        // Draw order matters: background, a class-coloured outline inset by 1 px, head, texts, and
        // last the translucent status overlay covering all of them.
        graphics.fill(entry.x, entry.y, entry.x + this.buttonWidth, entry.y + this.buttonHeight,
                hovered ? 0xFF3A5A8A : 0xFF202020);
        RenderUtils.drawOutlineRect(graphics,
                entry.x + 1,
                entry.y + 1,
                entry.x + this.buttonWidth - 1,
                entry.y + this.buttonHeight - 1,
                entry.dungeonClass.color());

        int centreX = entry.x + this.buttonWidth / 2;
        int centreY = entry.y + this.buttonHeight / 2;
        drawHead(graphics, entry.profile, entry.x + 6, centreY - this.headSize / 2);

        Component classText = Component.literal(entry.dungeonClass.displayName()).withColor(entry.dungeonClass.color());
        graphics.centeredText(MC.font, classText, centreX, entry.y + 8, -1);
        graphics.text(MC.font, Component.literal(entry.name), entry.x + 6 + this.headSize + 6,
                centreY - MC.font.lineHeight / 2, -1);

        if (entry.status != null) {
            graphics.fill(entry.x, entry.y, entry.x + this.buttonWidth, entry.y + this.buttonHeight, entry.status.overlay);
            Component statusText = Component.literal(entry.status.text).withColor(entry.status.textColor);
            graphics.centeredText(MC.font, statusText, centreX, entry.y + this.buttonHeight - 14, -1);
        }
    }
    private void drawHead(GuiGraphicsExtractor graphics, ResolvableProfile profile, int x, int y) {
        // getNow reads the skin cache without blocking; until the lookup completes, the default
        // skin for the UUID (or the generic one) is shown, and later frames pick up the real skin.
        PlayerSkin skin = MC.playerSkinRenderCache().lookup(profile).getNow(Optional.empty())
                .map(PlayerSkinRenderCache.RenderInfo::playerSkin)
                .orElseGet(() -> {
                    UUID uuid = profile.partialProfile().id();
                    return uuid == null ? DefaultPlayerSkin.getDefaultSkin() : DefaultPlayerSkin.get(uuid);
                });
        PlayerFaceExtractor.extractRenderState(graphics, skin, x, y, this.headSize);
    }
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Lets the inventory key close the overlay, as it closes normal containers.
        if (super.keyPressed(event)) return true;
        if (MC.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // A map hover takes priority and consumes the click even when no button has that UUID, so
        // it never reaches super.
        if (this.mapVisible && this.hoveredMapPlayer != null) {
            Entry target = entryOf(this.hoveredMapPlayer);
            if (target != null) clickEntry(target);
            return true;
        }

        int mouseX = (int) event.x();
        int mouseY = (int) event.y();
        Entry clicked = entryAt(mouseX, mouseY);
        if (clicked != null) {
            clickEntry(clicked);
            return true;
        }
        return super.mouseClicked(event, doubled);
    }
    private void clickEntry(Entry entry) {
        if (MC.gameMode != null && MC.player != null) {
            // A left-click pickup on the head's slot in this menu's container, the same as
            // clicking the item in the real chest.
            MC.gameMode.handleContainerInput(entry.syncId, entry.slotId, 0, ContainerInput.PICKUP, MC.player);
        }
        // The configured message has "[player]" replaced by the button's name.
        AbstractListener.dungeonMiscMessageListener.sendPrefixedMessage(
                ConfigManager.dungeonLeapMsg.getValue().replace("[player]", entry.name));
        // Closing is delayed one tick rather than done in the same call as the click.
        AbstractListener.delayTickExecutor.delayExec(this::onClose, 1);
    }

    private boolean isHoveredOnMap(Entry entry) {
        return this.hoveredMapPlayer != null && this.hoveredMapPlayer.equals(entry.profile.partialProfile().id());
    }

    private Entry entryOf(UUID uuid) {
        // Grid entries are searched first; recommended copies share the same profile, so they are
        // reached only for UUIDs not in the grid.
        for (Entry entry : this.entries) {
            if (uuid.equals(entry.profile.partialProfile().id())) return entry;
        }
        for (Entry entry : this.recommended) {
            if (uuid.equals(entry.profile.partialProfile().id())) return entry;
        }
        return null;
    }

    private boolean isIn(int mouseX, int mouseY, Entry entry) {
        // Bounds are half-open, so neighbouring buttons never both claim an edge pixel.
        return mouseX >= entry.x && mouseX < entry.x + this.buttonWidth
                && mouseY >= entry.y && mouseY < entry.y + this.buttonHeight;
    }
    private Entry entryAt(int mouseX, int mouseY) {
        for (Entry entry : this.entries) {
            if (isIn(mouseX, mouseY, entry)) return entry;
        }
        for (Entry entry : this.recommended) {
            if (isIn(mouseX, mouseY, entry)) return entry;
        }
        return null;
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Closes the overlay when the player is missing, dead or removed.
        if (MC.player == null || !MC.player.isAlive() || MC.player.isRemoved()) {
            onClose();
            return;
        }
        // Item changes rebuild everything; otherwise only a change in map availability needs a new
        // layout, because nothing else layout reads changes per tick.
        if (itemsChanged()) {
            refreshEntries();
        } else if (this.mapVisible != DungeonMapHUD.canRenderMap()) {
            layout();
        }
    }
    @Override
    public void extractBackground(@NotNull GuiGraphicsExtractor guiGraphicsExtractor, int mouseX, int mouseY, float partialTicks) {
        // Only the transparent dimming is drawn; no chest texture.
        this.extractTransparentBackground(guiGraphicsExtractor);
    }

    @Override
    public void onClose() {
        // Closes the container for the player before the screen itself closes.
        if (MC.player != null) MC.player.closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        // Lets the menu clean up for the player when the screen is removed.
        if (MC.player != null) this.menu.removed(MC.player);
        super.removed();
    }
    private static void refreshClassCache() {
        // Tab lines are read without colour codes; TAB_PATTERN must define the named groups
        // "class" and "name", and lines whose class is unknown are skipped.
        for (String line : TabReader.getNoColorLines()) {
            Matcher matcher = DungeonClass.TAB_PATTERN.matcher(line);
            if (!matcher.matches()) continue;
            DungeonClass dungeonClass = DungeonClass.from(matcher.group("class"));
            if (dungeonClass == DungeonClass.UNKNOWN) continue;
            CLASS_CACHE.put(matcher.group("name"), dungeonClass);
        }
    }

    private static PlayerStatus statusOf(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return null;
        // All lore lines are joined and lowercased. "dead" is checked first, so lore containing
        // both words shows DEAD; null means no overlay.
        String text = String.join(" ", lore.lines().stream().map(Component::getString).toList()).toLowerCase(Locale.ROOT);
        if (text.contains("dead")) return PlayerStatus.DEAD;
        if (text.contains("offline")) return PlayerStatus.OFFLINE;
        return null;
    }

    /**
     * One head button: slot stays -1 until assignSlots sets it, x and y are written by layout, and
     * syncId with slotId address the click.
     */
    private static final class Entry {
        private final ResolvableProfile profile;
        private final String name;
        private final DungeonClass dungeonClass;
        private final PlayerStatus status;
        private final int syncId;
        private final int slotId;
        private int slot = -1;
        private int x;
        private int y;

        private Entry(ResolvableProfile profile, String name, DungeonClass dungeonClass, PlayerStatus status, int syncId, int slotId) {
            this.profile = profile;
            this.name = name;
            this.dungeonClass = dungeonClass;
            this.status = status;
            this.syncId = syncId;
            this.slotId = slotId;
        }
    }

    /**
     * Overlays use alpha 0x40, so the button stays visible underneath; the text colours are
     * opaque.
     */
    private enum PlayerStatus {
        DEAD("DEAD", 0xFFFF5555, 0x40FF5555),
        OFFLINE("OFFLINE", 0xFFAAAAAA, 0x40AAAAAA);

        private final String text;
        private final int textColor;
        private final int overlay;

        PlayerStatus(String text, int textColor, int overlay) {
            this.text = text;
            this.textColor = textColor;
            this.overlay = overlay;
        }
    }
}
