/*
 * Shows a scrollable grid of stored container pages in one of two modes: a standalone overview
 * built on an empty placeholder menu, or a wrapper around a live chest menu whose title names the
 * open page. rebuildCards lays everything out on init and again on every container tick, and
 * rendering, hit-testing and clicks all read the card list and panel positions it leaves. In live
 * mode each tick feeds the menu contents into the shared cache. Clicks and hotbar or drop keys on
 * live slots go to the server as container inputs. Other pages open by sending their chat command
 * one tick later, and two static fields carry the scroll offset and the overview to return to
 * across screen instances.
 */
package pers.XiaoShadiao.skydiao.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.storage.ContainerPage;
import pers.XiaoShadiao.skydiao.utils.storage.ContainerStorageCache;

/**
 * Card coordinates are in unscrolled content space; only drawing and hit-testing subtract the
 * scroll offset.
 */
public class ContainerStoragePreviewScreen extends AbstractContainerScreen<AbstractContainerMenu> implements IContainerScreenHelper {
    private static final Identifier SLOT_TEXTURE = Identifier.fromNamespaceAndPath("skydiao", "textures/gui/storage_slot.png");
    private static final Identifier SLOT_HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");
    private static final int CARD_WIDTH = 168;
    private static final int CARD_RIGHT_EXTRA = 2;
    private static final int CARD_GAP = 10;
    private static final int SIDE_PADDING = 10;
    private static final int CONTENT_TOP = 30;
    private static final int TITLE_HEIGHT = 14;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_HIT_OFFSET = 1;
    /**
     * A card for a page with no cached rows gets this fixed height of 58 pixels instead of a slot
     * grid.
     */
    private static final int MISSING_HEIGHT = 3 * SLOT_SIZE + 4;
    private static final int PLAYER_PANEL_WIDTH = 9 * SLOT_SIZE + 8;
    private static final int PLAYER_PANEL_HEIGHT = 4 * SLOT_SIZE + 8;
    private static final int PLAYER_PANEL_BOTTOM = 30;
    private static final int REI_WIDTH_BONUS = SIDE_PADDING + 16;
    private static final int INACTIVE_OVERLAY = 0x66000000;
    private static final int ENTRY_ROWS = 4;
    /**
     * The entry card is 14 + 4 * 18 + 6 = 92 pixels tall, which is enough for four slot rows under
     * the title.
     */
    private static final int ENTRY_CARD_HEIGHT = TITLE_HEIGHT + ENTRY_ROWS * SLOT_SIZE + 6;
    /**
     * Static so the scroll position survives when one preview screen is replaced by another; every
     * instance clamps it again against its own content height.
     */
    private static double retainedScroll;
    /**
     * Set when an overview opens a page, so that the live screen for that page can return to the
     * same overview when it closes.
     */
    private static ContainerStoragePreviewScreen returnOverview;
    private final Screen parent;
    /**
     * Null in overview mode; most interactive paths check this before touching slots or sending
     * input.
     */
    private final ChestMenu realMenu;
    /**
     * Page parsed from the live menu title; null in overview mode, and also null in live mode when
     * the title names no known page.
     */
    private final ContainerPage activePage;
    private final List<Card> cards = new ArrayList<>();
    /**
     * Player inventory slots of the live menu, keyed by inventory index (0-8 hotbar, 9-35 main),
     * so the panel can draw and hit them in a fixed layout.
     */
    private final Map<Integer, Slot> playerSlots = new HashMap<>();
    private int contentLeft;
    private int contentWidth;
    private int contentBottom;
    private int contentHeight;
    private int playerPanelX;
    private int playerPanelY;
    private int entryCardX;
    private int entryCardY;
    private double scroll;
    /**
     * Recomputed at the start of each render, and reused by keyPressed, so key actions target the
     * slot under the cursor as of the last frame.
     */
    private HoveredSlot hoveredSlot;

    public ContainerStoragePreviewScreen() {
        this(null);
    }

    public ContainerStoragePreviewScreen(Screen parent) {
        // Overview mode: the placeholder menu has no slots, and the size is taken from the current
        // window, the same way as in the live constructor.
        super(new PreviewMenu(), ToolList.mc.player.getInventory(), Component.literal("容器预览"),
                overviewWidth(), overviewHeight());
        this.parent = parent;
        this.realMenu = null;
        this.activePage = null;
    }

    public ContainerStoragePreviewScreen(ChestMenu menu, Component title) {
        super(menu, ToolList.mc.player.getInventory(), title,
                overviewWidth(), overviewHeight());
        this.parent = null;
        this.realMenu = menu;
        // A title that matches no page leaves activePage null, which makes the entry card live
        // when the menu has at least 54 slots.
        this.activePage = ContainerStorageCache.parsePage(title.getString());
    }

    private static int columnsFor(int guiWidth) {
        // Fits as many 168-pixel cards with 10-pixel gaps as the width allows after 10 pixels of
        // padding on each side; for example a width of 480 gives (480 - 20 + 10) / 178 = 2. The
        // result is never below 1.
        return Math.max(1, (guiWidth - 2 * SIDE_PADDING + CARD_GAP) / (CARD_WIDTH + CARD_GAP));
    }

    private static int overviewWidth() {
        int columns = columnsFor(ToolList.mc.getWindow().getGuiScaledWidth());
        // Two columns give 2 * 168 + 10 + 26 = 372.
        return columns * CARD_WIDTH + (columns - 1) * CARD_GAP + REI_WIDTH_BONUS;
    }

    private static int overviewHeight() {
        int guiHeight = ToolList.mc.getWindow().getGuiScaledHeight();
        int groupBottom = guiHeight - PLAYER_PANEL_BOTTOM;
        // Mirrors rebuildCards, where the entry card top (group bottom minus 92) is always above
        // the player panel top (group bottom minus 80). This version also keeps the top at 122 or
        // more; for a GUI height of 270 the result is 240 - 92 = 148.
        int groupTop = Math.max(122, groupBottom - ENTRY_CARD_HEIGHT);
        int bottom = Math.max(50, groupTop - 20);
        // Continuing the example: bottom = 148 - 20 = 128, so the height is 128 - 30 = 98.
        return Math.max(1, bottom - CONTENT_TOP);
    }

    @Override
    protected void init() {
        super.init();
        // Cleared first because init runs again on resize, and the map must not keep slots from an
        // earlier pass.
        playerSlots.clear();
        if (realMenu != null) {
            for (Slot slot : realMenu.slots) {
                // Only slots backed by the player's inventory are kept; getContainerSlot gives the
                // inventory index used by playerSlotPosition.
                if (slot.container instanceof Inventory) {
                    playerSlots.put(slot.getContainerSlot(), slot);
                }
            }
        }
        // The cache must be loaded before rebuildCards asks which pages are available and how many
        // rows they hold.
        ContainerStorageCache.INSTANCE.ensureLoaded();
        rebuildCards();
    }

    private void rebuildCards() {
        cards.clear();
        // The player panel sits 30 pixels above the screen bottom and is centred; the entry card
        // sits one gap to its left, with its bottom edge aligned to the panel's bottom edge.
        int groupBottom = height - PLAYER_PANEL_BOTTOM;
        playerPanelX = (width - PLAYER_PANEL_WIDTH) / 2;
        playerPanelY = groupBottom - PLAYER_PANEL_HEIGHT;
        entryCardX = Math.max(4, playerPanelX - CARD_GAP - CARD_WIDTH);
        entryCardY = playerPanelY + PLAYER_PANEL_HEIGHT - ENTRY_CARD_HEIGHT;
        // The scrolling area ends 20 pixels above the higher of the two panels and never above y =
        // 50.
        contentBottom = Math.max(50, Math.min(playerPanelY, entryCardY) - 20);

        int columns = columnsFor(width);
        contentWidth = columns * CARD_WIDTH + (columns - 1) * CARD_GAP;
        contentLeft = (width - contentWidth) / 2;
        // The base screen's position is pointed at the card area, so that inherited logic relying
        // on leftPos and topPos sees the grid's origin.
        leftPos = contentLeft;
        topPos = CONTENT_TOP;

        int rowY = CONTENT_TOP;
        int column = 0;
        int rowHeight = 0;
        for (ContainerPage page : ContainerPage.all()) {
            // The active page is always shown, even when the cache does not mark it available, so
            // the open page always has a card.
            if (!page.equals(activePage) && !ContainerStorageCache.INSTANCE.isAvailable(page))
                continue;
            int rows = rowsOf(page);
            // A six-row page gives 14 + 6 * 18 + 6 = 128; zero rows gives the missing-page height.
            int cardHeight = rows <= 0 ? MISSING_HEIGHT : TITLE_HEIGHT + rows * SLOT_SIZE + 6;
            cards.add(new Card(page, contentLeft + column * (CARD_WIDTH + CARD_GAP), rowY, cardHeight, rows));
            rowHeight = Math.max(rowHeight, cardHeight);
            // Wraps to the next row once the columns are filled, and advances by the tallest card
            // in the row, so cards of different heights never overlap.
            if (++column >= columns) {
                column = 0;
                rowY += rowHeight + CARD_GAP;
                rowHeight = 0;
            }
        }
        // With two columns and three 128-pixel cards, the second row starts at 30 + 138 = 168, so
        // the height is 168 + 128 + 8 - 30 = 274. The trailing row is counted even when it has no
        // cards, in which case rowHeight is 0.
        contentHeight = rowY + rowHeight + 8 - CONTENT_TOP;
        // Taken from the static value, so a rebuild on every tick keeps the user's scroll while
        // clamping it to the new content height.
        scroll = clampScroll(retainedScroll);
    }

    /** 已缓存页的存储行数，或原版打开页可见的行数。 */
    private int rowsOf(ContainerPage page) {
        if (realMenu != null && page.equals(activePage))
            return Math.max(0, realMenu.getRowCount() - 1);
        ContainerStorageCache.CachedPage cached = ContainerStorageCache.INSTANCE.page(page);
        return cached == null ? 0 : cached.rows();
    }

    /** 入口容器的存储行是否实际在 menu 中。 */
    private boolean entryMenuActive() {
        // More than 53 slots means at least 54, which is the highest slot that entrySourceIndex
        // reaches (index 35 maps to slot 53).
        return realMenu != null && activePage == null && realMenu.slots.size() > 53;
    }

    /** 入口容器显示格 index（0-35）对应的 menu slot 索引：跳过 0-8 与 18-26。 */
    private static int entrySourceIndex(int index) {
        // Index 0-8 maps to slots 9-17, and index 9-35 maps to slots 27-53; for example, index 10
        // maps to 28.
        return index < 9 ? index + 9 : index + 18;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Computed before anything is drawn, so that both the highlight at the end of this frame
        // and any key press before the next frame use the same slot.
        hoveredSlot = slotAt(mouseX, mouseY);

        graphics.centeredText(font, title, width / 2, 10, 0xFFFFFFFF);

        // Clips the cards to the scroll area so that partly scrolled cards are cut at its edges.
        graphics.enableScissor(contentLeft, CONTENT_TOP, contentLeft + contentWidth, contentBottom);
        for (Card card : cards) {
            int cardY = card.y - (int) scroll;
            // Cards entirely above or below the visible band are skipped.
            if (cardY + card.height < CONTENT_TOP || cardY > contentBottom)
                continue;
            drawCard(graphics, card, cardY, mouseX, mouseY);
        }
        graphics.disableScissor();
        drawScrollBar(graphics);

        // The entry card and the player panel are drawn after the scissor is disabled, so they are
        // never clipped by the scroll area.
        drawEntryCard(graphics, mouseX, mouseY);
        drawPlayerPanel(graphics);
        if (hoveredSlot != null) {
            // The 24-pixel highlight is offset by 4 pixels from the 16-pixel hit box so that it
            // centres on the item.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_FRONT,
                    hoveredSlot.x() - 4, hoveredSlot.y() - 4, 24, 24);
            ItemStack stack = hoveredSlot.slot().getItem();
            if (!stack.isEmpty())
                graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
        }

        // In overview mode nothing can be carried. The carried stack is drawn last, centred on the
        // cursor, so it stays on top.
        ItemStack carried = realMenu == null ? ItemStack.EMPTY : realMenu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8, 0);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    private void drawCard(GuiGraphicsExtractor graphics, Card card, int y, int mouseX, int mouseY) {
        int x = card.x;
        // Cards are two pixels wider than CARD_WIDTH, and the click test in mouseClicked uses the
        // same right edge.
        int right = x + CARD_WIDTH + CARD_RIGHT_EXTRA;
        boolean active = card.page.equals(activePage);
        boolean cached = card.rows > 0;
        // Every card except the active one gets the dark overlay, whether or not it is cached.
        boolean dimmed = !active;
        // The active card is never treated as hovered, because its slots are interacted with
        // individually.
        boolean hovered = !active && mouseX >= x && mouseX < right && mouseY >= y && mouseY < y + card.height;
        int background = active ? 0xEE1F2A1F : cached ? 0xEE1B1B1B : 0xEE351515;
        if (hovered) {
            background = cached ? 0xEE2A2A2A : 0xEE4A1C1C;
        }
        graphics.fill(x, y, right, y + card.height, background);
        int border = active || hovered ? 0xFFFFD54F : cached ? 0xFF4A4A4A : 0xFF8A3030;
        graphics.fill(x, y, right, y + 1, border);
        graphics.fill(x, y + card.height - 1, right, y + card.height, border);
        graphics.fill(x, y, x + 1, y + card.height, border);
        graphics.fill(right - 1, y, right, y + card.height, border);

        int titleColor = card.page.kind() == ContainerPage.Kind.ENDER_CHEST ? 0xFF7FDBFF : 0xFFFFC66D;
        graphics.text(font, card.page.displayName(), x + 5, y + 4, titleColor);

        // Zero rows means the cache has nothing for this page, so the card shows an icon, a prompt
        // and the page's command instead of slots.
        if (!cached) {
            // 未扫到：图标 + 加载提示 + 命令
            ItemStack icon = new ItemStack(card.page.kind() == ContainerPage.Kind.ENDER_CHEST
                    ? Items.ENDER_CHEST : Items.CHEST);
            if (minecraft.player != null)
                graphics.item(minecraft.player, icon, x + 8, y + 20, 0);
            else
                graphics.item(icon, x + 8, y + 20, 0);
            graphics.centeredText(font, Component.literal("点击加载"), x + 84 + 8, y + 22, 0xFFFFAAAA);
            graphics.centeredText(font, Component.literal(card.page.command()), (x + x + CARD_WIDTH) / 2, y + 38, 0xFF888888);
            if (hovered) {
                graphics.setTooltipForNextFrame(Component.literal("§e点击加载 §7" + card.page.command()), mouseX, mouseY);
            }
            if (dimmed) {
                graphics.fill(x, y, right, y + card.height, INACTIVE_OVERLAY);
            }
            return;
        }
        if (active) {
            String activeText = "当前页";
            // Right-aligned 5 pixels inside the card's nominal width.
            graphics.text(font, activeText, x + CARD_WIDTH - 5 - font.width(activeText), y + 4, 0xFFFFD54F);
        }

        ContainerStorageCache.CachedPage cachedPage = ContainerStorageCache.INSTANCE.page(card.page);
        int slotY = y + TITLE_HEIGHT;
        boolean overItem = false;
        for (int i = 0; i < card.rows * 9; i++) {
            // Element 0 is used as the row and element 1 as the column.
            int[] lineCol = getLineColByIndex(i);
            int slotX = x + 4 + lineCol[1] * SLOT_SIZE;
            int currentY = slotY + lineCol[0] * SLOT_SIZE;
            drawSlot(graphics, slotX, currentY);
            ItemStack stack;
            if (active) {
                // The active page is read live from the menu, skipping the first nine menu slots;
                // indexes past the menu's end show as empty.
                int menuSlot = 9 + i;
                stack = menuSlot < realMenu.slots.size() ? realMenu.slots.get(menuSlot).getItem() : ItemStack.EMPTY;
            } else {
                stack = cachedPage == null ? ItemStack.EMPTY : cachedPage.item(i);
            }
            if (stack.isEmpty())
                continue;
            if (minecraft.player != null)
                graphics.item(minecraft.player, stack, slotX + SLOT_HIT_OFFSET, currentY + SLOT_HIT_OFFSET, 0);
            else
                graphics.item(stack, slotX + SLOT_HIT_OFFSET, currentY + SLOT_HIT_OFFSET, 0);
            graphics.itemDecorations(font, stack, slotX + SLOT_HIT_OFFSET, currentY + SLOT_HIT_OFFSET);
            // Item tooltips are shown only for cached cards. On the active card, hover and
            // tooltips come from hoveredSlot, which slotAt fills in.
            if (!active && mouseX >= slotX + SLOT_HIT_OFFSET && mouseX < slotX + SLOT_HIT_OFFSET + 16
                    && mouseY >= currentY + SLOT_HIT_OFFSET && mouseY < currentY + SLOT_HIT_OFFSET + 16) {
                overItem = true;
                graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            }
        }
        // The card-level hint appears only when the cursor is not over an item, so it does not
        // replace that item's tooltip.
        if (!active && hovered && !overItem) {
            graphics.setTooltipForNextFrame(Component.literal("§e点击打开 §7" + card.page.command()), mouseX, mouseY);
        }
        if (dimmed) {
            graphics.fill(x, y, right, y + card.height, INACTIVE_OVERLAY);
        }
    }

    private void drawScrollBar(GuiGraphicsExtractor graphics) {
        int maxScroll = maxScroll();
        if (maxScroll <= 0)
            return;
        int viewHeight = contentBottom - CONTENT_TOP;
        int trackX = contentLeft + contentWidth + 4;
        graphics.fill(trackX, CONTENT_TOP, trackX + 4, contentBottom, 0x66000000);
        // The knob height is the view's share of the total content, but never below 16. For
        // example, a view of 98 and a maximum scroll of 176 give 98 * 98 / 274 = 35.
        int knobHeight = Math.max(16, viewHeight * viewHeight / (viewHeight + maxScroll));
        // The knob moves over the track length minus its own height, in proportion to scroll /
        // maxScroll. At a full scroll of 176 it ends exactly at the bottom.
        int knobY = CONTENT_TOP + (int) ((viewHeight - knobHeight) * (scroll / maxScroll));
        graphics.fill(trackX, knobY, trackX + 4, knobY + knobHeight, 0xFFAAAAAA);
    }

    private void drawEntryCard(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int right = entryCardX + CARD_WIDTH + CARD_RIGHT_EXTRA;
        boolean live = entryMenuActive();
        boolean hovered = mouseX >= entryCardX && mouseX < right
                && mouseY >= entryCardY && mouseY < entryCardY + ENTRY_CARD_HEIGHT;
        graphics.fill(entryCardX, entryCardY, right, entryCardY + ENTRY_CARD_HEIGHT, 0xEE1B1B1B);
        // The border is highlighted only when a click would do something, which is when the card
        // is not already showing a live menu.
        int border = hovered && !live ? 0xFFFFD54F : 0xFF4A4A4A;
        graphics.fill(entryCardX, entryCardY, right, entryCardY + 1, border);
        graphics.fill(entryCardX, entryCardY + ENTRY_CARD_HEIGHT - 1, right, entryCardY + ENTRY_CARD_HEIGHT, border);
        graphics.fill(entryCardX, entryCardY, entryCardX + 1, entryCardY + ENTRY_CARD_HEIGHT, border);
        graphics.fill(right - 1, entryCardY, right, entryCardY + ENTRY_CARD_HEIGHT, border);
        graphics.text(font, "入口容器", entryCardX + 5, entryCardY + 4, 0xFFFFD54F);

        // With no live entry menu, the card is dimmed and shows only the open prompt; no slots are
        // drawn.
        if (!live) {
            graphics.fill(entryCardX, entryCardY, right, entryCardY + ENTRY_CARD_HEIGHT, INACTIVE_OVERLAY);
            graphics.centeredText(font, Component.literal("点击打开"), entryCardX + CARD_WIDTH / 2,
                    entryCardY + 43 - 4, 0xFFAAAAAA);
            return;
        }
        for (int i = 0; i < 9 * ENTRY_ROWS; i++) {
            int[] pos = entrySlotPosition(i);
            drawSlot(graphics, pos[0], pos[1]);
            int source = entrySourceIndex(i);
            // Slots beyond the menu's size are drawn empty rather than read.
            if (source >= realMenu.slots.size())
                continue;
            ItemStack stack = realMenu.slots.get(source).getItem();
            if (stack.isEmpty())
                continue;
            if (minecraft.player != null)
                graphics.item(minecraft.player, stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET, 0);
            else
                graphics.item(stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET, 0);
            graphics.itemDecorations(font, stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET);
        }
    }

    private int[] entrySlotPosition(int index) {
        int column = index % 9;
        int row = index / 9;
        return new int[]{entryCardX + 4 + column * SLOT_SIZE, entryCardY + TITLE_HEIGHT + row * SLOT_SIZE};
    }

    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEXTURE, x, y, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
    }

    private void drawPlayerPanel(GuiGraphicsExtractor graphics) {
        graphics.fill(playerPanelX, playerPanelY, playerPanelX + PLAYER_PANEL_WIDTH,
                playerPanelY + PLAYER_PANEL_HEIGHT, 0xEE1B1B1B);
        int border = 0xFF4A4A4A;
        graphics.fill(playerPanelX, playerPanelY, playerPanelX + PLAYER_PANEL_WIDTH, playerPanelY + 1, border);
        graphics.fill(playerPanelX, playerPanelY + PLAYER_PANEL_HEIGHT - 1,
                playerPanelX + PLAYER_PANEL_WIDTH, playerPanelY + PLAYER_PANEL_HEIGHT, border);
        graphics.fill(playerPanelX, playerPanelY, playerPanelX + 1, playerPanelY + PLAYER_PANEL_HEIGHT, border);
        graphics.fill(playerPanelX + PLAYER_PANEL_WIDTH - 1, playerPanelY,
                playerPanelX + PLAYER_PANEL_WIDTH, playerPanelY + PLAYER_PANEL_HEIGHT, border);

        // In overview mode there is no menu, so the panel shows the player's own main inventory
        // and hotbar list directly.
        List<ItemStack> ownItems = realMenu == null && minecraft.player != null
                ? minecraft.player.getInventory().getNonEquipmentItems() : null;
        for (int i = 0; i < 36; i++) {
            int[] pos = playerSlotPosition(i);
            drawSlot(graphics, pos[0], pos[1]);
            ItemStack stack;
            if (realMenu != null) {
                // A missing map entry, for example in a menu without that inventory slot, draws as
                // empty.
                Slot slot = playerSlots.get(i);
                stack = slot == null ? ItemStack.EMPTY : slot.getItem();
            } else {
                stack = ownItems != null && i < ownItems.size() ? ownItems.get(i) : ItemStack.EMPTY;
            }
            if (stack.isEmpty())
                continue;
            if (minecraft.player != null)
                graphics.item(minecraft.player, stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET, 0);
            else
                graphics.item(stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET, 0);
            graphics.itemDecorations(font, stack, pos[0] + SLOT_HIT_OFFSET, pos[1] + SLOT_HIT_OFFSET);
        }
    }

    private int[] playerSlotPosition(int inventoryIndex) {
        int column = inventoryIndex % 9;
        // The hotbar (0-8) goes on the bottom row 3, and main inventory rows shift up one; for
        // example, index 20 is column 2, row 1.
        int row = inventoryIndex < 9 ? 3 : inventoryIndex / 9 - 1;
        return new int[]{playerPanelX + 4 + column * SLOT_SIZE, playerPanelY + 4 + row * SLOT_SIZE};
    }

    private HoveredSlot slotAt(double mouseX, double mouseY) {
        // The overview has no real slots, so nothing can be hovered or clicked there.
        if (realMenu == null)
            return null;
        // 当前打开页
        Card activeCard = cardOf(activePage);
        if (activeCard != null) {
            int cardY = activeCard.y - (int) scroll;
            int rows = Math.max(0, realMenu.getRowCount() - 1);
            // Loops over the same rows-minus-one grid and 9 + i offset as drawCard, and stops at
            // the menu's size.
            for (int i = 0; i < rows * 9 && 9 + i < realMenu.slots.size(); i++) {
                int[] lineCol = getLineColByIndex(i);
                int slotX = activeCard.x + 4 + lineCol[1] * SLOT_SIZE;
                int slotY = cardY + TITLE_HEIGHT + lineCol[0] * SLOT_SIZE;
                // Slots that are partly scrolled out of the view are not hittable, so a click
                // cannot reach an item clipped by the scissor.
                if (!isSlotVisible(slotY))
                    continue;
                int hitX = slotX + SLOT_HIT_OFFSET;
                int hitY = slotY + SLOT_HIT_OFFSET;
                // The hit box is the 16-pixel item area inside the 18-pixel slot, starting one
                // pixel in.
                if (mouseX >= hitX && mouseX < hitX + 16 && mouseY >= hitY && mouseY < hitY + 16) {
                    return new HoveredSlot(realMenu.slots.get(9 + i), hitX, hitY);
                }
            }
        }
        // 入口容器
        if (entryMenuActive()) {
            for (int i = 0; i < 9 * ENTRY_ROWS; i++) {
                int source = entrySourceIndex(i);
                // Source indexes only grow with i, so the first one past the menu's end ends the
                // search.
                if (source >= realMenu.slots.size())
                    break;
                int[] pos = entrySlotPosition(i);
                int hitX = pos[0] + SLOT_HIT_OFFSET;
                int hitY = pos[1] + SLOT_HIT_OFFSET;
                if (mouseX >= hitX && mouseX < hitX + 16 && mouseY >= hitY && mouseY < hitY + 16) {
                    return new HoveredSlot(realMenu.slots.get(source), hitX, hitY);
                }
            }
        }
        // The player panel is checked last. Because the panels do not overlap, the order only
        // matters if the layout is changed.
        for (Map.Entry<Integer, Slot> entry : playerSlots.entrySet()) {
            int[] pos = playerSlotPosition(entry.getKey());
            int hitX = pos[0] + SLOT_HIT_OFFSET;
            int hitY = pos[1] + SLOT_HIT_OFFSET;
            if (mouseX >= hitX && mouseX < hitX + 16 && mouseY >= hitY && mouseY < hitY + 16) {
                return new HoveredSlot(entry.getValue(), hitX, hitY);
            }
        }
        return null;
    }

    private boolean isSlotVisible(int slotY) {
        // A slot counts as visible only when its whole 16-pixel item area lies inside the scroll
        // band.
        return slotY >= CONTENT_TOP && slotY + 16 <= contentBottom;
    }

    private Card cardOf(ContainerPage page) {
        if (page == null)
            return null;
        for (Card card : cards) {
            if (card.page.equals(page))
                return card;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Slot hits take priority over card and entry-card clicks below.
        HoveredSlot hovered = slotAt(click.x(), click.y());
        if (hovered != null && realMenu != null && minecraft.gameMode != null) {
            // The right button is forwarded as 1 and every other button as 0. Quick move needs
            // shift held and nothing carried.
            int button = click.button() == 1 ? 1 : 0;
            // With Shift held while carrying an item, the click becomes a plain pickup instead of
            // a quick move.
            boolean quickMove = click.hasShiftDown() && realMenu.getCarried().isEmpty();
            ContainerInput input = quickMove ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
            // hovered.slot().index is the slot's position in the menu, not its container index,
            // which is what the server-side input expects.
            minecraft.gameMode.handleContainerInput(realMenu.containerId, hovered.slot().index, button, input, minecraft.player);
            return true;
        }
        // Clicks anywhere on the entry card are consumed, and the command is sent only when the
        // card is not already live.
        if (isInsideEntryCard(click.x(), click.y())) {
            if (!entryMenuActive())
                openStorageEntry();
            return true;
        }
        // 右键切换到对应页
        if (click.button() == 1 && click.x() >= contentLeft && click.x() < contentLeft + contentWidth
                && click.y() >= CONTENT_TOP && click.y() < contentBottom) {
            for (Card card : cards) {
                int cardY = card.y - (int) scroll;
                if (click.x() >= card.x && click.x() < card.x + CARD_WIDTH + CARD_RIGHT_EXTRA
                        && click.y() >= cardY && click.y() < cardY + card.height) {
                    // Right-clicking the already active card is consumed without resending its
                    // command. Left clicks on cards reach no branch and return false.
                    if (!card.page.equals(activePage))
                        openPage(card.page);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Every release and drag is consumed here, so the base container screen's release and drag
        // handling never runs against this custom layout.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (realMenu != null && minecraft.player != null && minecraft.gameMode != null && hoveredSlot != null) {
            // 快捷键1-9：数字
            for (int i = 0; i < minecraft.options.keyHotbarSlots.length; i++) {
                // The hotbar key index becomes the swap button, exchanging the hovered slot with
                // that hotbar slot.
                if (minecraft.options.keyHotbarSlots[i].matches(event)) {
                    minecraft.gameMode.handleContainerInput(realMenu.containerId, hoveredSlot.slot().index, i, ContainerInput.SWAP, minecraft.player);
                    return true;
                }
            }
            // 丢弃快捷键
            if (minecraft.options.keyDrop.matches(event)) {
                // Control selects button 1, which in vanilla drop handling throws the whole stack;
                // otherwise one item is thrown.
                minecraft.gameMode.handleContainerInput(realMenu.containerId, hoveredSlot.slot().index, event.hasControlDown() ? 1 : 0, ContainerInput.THROW, minecraft.player);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    private void openPage(ContainerPage page) {
        // Only an overview records itself. A live screen opening another page leaves any
        // already-recorded overview in place, so the chain still ends back at it.
        if (realMenu == null)
            returnOverview = this;
        // The command is sent one tick later through the delayed executor rather than from inside
        // the click handler.
        AbstractListener.delayTickExecutor.delayExec(() -> ToolList.sendChatMessage(page.command()), 1);
    }

    private boolean isInsideEntryCard(double mouseX, double mouseY) {
        return mouseX >= entryCardX && mouseX < entryCardX + CARD_WIDTH + CARD_RIGHT_EXTRA
                && mouseY >= entryCardY && mouseY < entryCardY + ENTRY_CARD_HEIGHT;
    }

    private void openStorageEntry() {
        AbstractListener.delayTickExecutor.delayExec(() -> ToolList.sendChatMessage("/storage"), 1);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel notch moves 24 pixels, and scrolling down (a negative amount) increases the
        // offset; for example, one notch down from 0 gives 24, clamped to the maximum.
        retainedScroll = clampScroll(retainedScroll - verticalAmount * 24.0);
        scroll = retainedScroll;
        return true;
    }

    private int maxScroll() {
        // Zero when all content fits in the band, which also hides the scroll bar.
        return Math.max(0, contentHeight - (contentBottom - CONTENT_TOP));
    }

    private double clampScroll(double value) {
        return Math.max(0, Math.min(value, maxScroll()));
    }

    @Override
    public void onClose() {
        if (realMenu == null) {
            // Closing an overview drops any pending return target and goes back to the screen that
            // opened it.
            returnOverview = null;
            minecraft.gui.setScreen(parent);
            return;
        }
        // The return target is read and cleared before closing, so it is used at most once.
        ContainerStoragePreviewScreen overview = returnOverview;
        returnOverview = null;
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        if (overview != null) {
            // The overview is shown again only when it opened this page; otherwise this method
            // switches to no other screen.
            minecraft.gui.setScreen(overview);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The overview has no menu, so only live screens feed the cache.
        if (realMenu != null) {
            String titleText = title.getString();
            if (activePage != null) {
                // For a recognised page, the title and the current slot contents are recorded
                // against that page each tick, so the cache follows changes while the page is
                // open.
                ContainerStorageCache.INSTANCE.observeTitle(titleText);
                ContainerStorageCache.INSTANCE.capture(realMenu, activePage);
            } else if (ContainerStorageCache.isStorageOverview(titleText)) {
                ContainerStorageCache.INSTANCE.captureOverview(realMenu);
            }
        }
        // Layout is rebuilt every tick, so cards appear as soon as new pages become available; the
        // rebuild also re-clamps the scroll from the shared value.
        rebuildCards();
    }

    @Override
    public boolean isPauseScreen() {
        // This screen reports itself as a pause screen in both modes.
        return true;
    }

    /**
     * Slot-less placeholder menu for overview mode: a null menu type, container id 0, no quick
     * move result, and stillValid always true.
     */
    static final class PreviewMenu extends AbstractContainerMenu {
        PreviewMenu() {
            super(null, 0);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int slotIndex) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }

    /**
     * x and y are unscrolled content coordinates, and rows of 0 marks a page with nothing cached.
     */
    private record Card(ContainerPage page, int x, int y, int height, int rows) {}

    /**
     * x and y are the top-left of the 16-pixel hit box, which the highlight drawing offsets from.
     */
    private record HoveredSlot(Slot slot, int x, int y) {}
}
