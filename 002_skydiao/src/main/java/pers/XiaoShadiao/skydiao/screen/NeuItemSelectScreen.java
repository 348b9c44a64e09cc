/*
 * A searchable list screen for picking one item from the NEU item repository and passing it to a
 * callback. Each edit of the search box re-queries the repository and rebuilds the list.
 * Rebuilding clears the selection, which disables the select button. Choosing a row and pressing
 * select hands that item to onSelect and then returns to the parent screen. An empty list draws a
 * placeholder message, with an extra hint when the repository has not been loaded.
 */
package pers.XiaoShadiao.skydiao.screen;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class NeuItemSelectScreen extends Screen {
    private final Screen parent;
    private final Consumer<NeuItemRepository.NeuItem> onSelect;
    private final NeuItemRepository repository = NeuItemRepository.INSTANCE;

    private EditBox searchBox;
    private ItemList itemList;
    private Button selectButton;

    public NeuItemSelectScreen(Screen parent, Consumer<NeuItemRepository.NeuItem> onSelect) {
        this(parent, "选择物品", onSelect);
    }

    public NeuItemSelectScreen(Screen parent, String title, Consumer<NeuItemRepository.NeuItem> onSelect) {
        super(Component.literal(title));
        this.parent = parent;
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        // Runs on every init, including after a resize, before the list is first filled at the end
        // of this method.
        repository.ensureLoaded();

        // The list is capped at 380 wide and keeps 10px free on each side of narrow windows; a
        // window 300 wide gives listWidth 280 and listX 10. Its height is at least 60, otherwise
        // height - 100, which leaves room for the search box above and the buttons below.
        int listWidth = Math.min(380, this.width - 20);
        int listX = (this.width - listWidth) / 2;
        int listY = 54;
        int listHeight = Math.max(60, this.height - 100);

        this.searchBox = new EditBox(this.font, listX, 28, listWidth, 20, Component.literal("搜索物品"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.literal("搜索物品名 / 内部 ID"));
        // The responder fires on every text change, so the list is re-queried per keystroke; it
        // ignores the passed value and reads the box again in refreshResults.
        this.searchBox.setResponder(ignored -> this.refreshResults());
        this.addRenderableWidget(this.searchBox);

        // A row height of 24 fits the 16px icon beside two text lines.
        itemList = new ItemList(this.minecraft, listWidth, listHeight, listY, 24);
        itemList.setX(listX);
        this.addRenderableWidget(itemList);

        this.selectButton = this.addRenderableWidget(Button.builder(Component.literal("选择"), button -> {
            this.select();
        }).bounds(this.width / 2 - 85, this.height - 30, 80, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("取消"), button -> this.onClose())
                .bounds(this.width / 2 + 5, this.height - 30, 80, 20).build());

        // init always creates a fresh, empty search box, so this first fill is the browse listing.
        this.refreshResults();
    }

    private void refreshResults() {
        // The null checks let this run before the widgets exist.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().trim();
        // An empty query browses and any other text searches, both capped at 80 results.
        List<NeuItemRepository.NeuItem> results = query.isEmpty() ? repository.browse(80) : repository.search(query, 80);
        if (itemList != null) {
            itemList.updateEntries(results);
        }
        // No row is selected in the new results, so select stays disabled until the user clicks
        // one.
        if (selectButton != null) {
            selectButton.active = false;
        }
    }

    private void select() {
        ItemEntry selected = itemList == null ? null : itemList.getSelected();
        if (selected == null) {
            return;
        }
        this.onSelect.accept(selected.item);
        // Return to the parent only if the callback has not already opened another screen, so that
        // screen change is not overridden.
        if (this.minecraft.gui.screen() == this) {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        // An empty child list means the last query matched nothing.
        if (itemList != null && itemList.children().isEmpty()) {
            graphics.centeredText(this.font, "没有匹配的物品", this.width / 2, this.height / 2 - 10, 0xFFAAAAAA);
            if (!repository.isLoaded()) {
                graphics.centeredText(this.font, "尚未下载 NEU 数据，请执行 /skydiao neu download", this.width / 2, this.height / 2 + 4, 0xFFFFAA00);
            }
        }
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * A selection list whose setSelected also enables the select button only while a row is
     * chosen.
     */
    private class ItemList extends ObjectSelectionList<ItemEntry> {
        private ItemList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        private void updateEntries(List<NeuItemRepository.NeuItem> items) {
            this.clearEntries();
            for (NeuItemRepository.NeuItem item : items) {
                this.addEntry(new ItemEntry(item));
            }
            // Clearing the selection after a refill drops any stale row and, through the override
            // below, disables select.
            this.setSelected(null);
        }

        @Override
        public void setSelected(ItemEntry entry) {
            super.setSelected(entry);
            if (NeuItemSelectScreen.this.selectButton != null) {
                NeuItemSelectScreen.this.selectButton.active = entry != null;
            }
        }

        @Override
        public int getRowWidth() {
            // Rows are 12px narrower than the list, and the scrollbar sits 6px from the right edge
            // inside that margin.
            return this.getWidth() - 12;
        }

        @Override
        protected int scrollBarX() {
            return this.getX() + this.getWidth() - 6;
        }
    }

    private class ItemEntry extends ObjectSelectionList.Entry<ItemEntry> {
        private final NeuItemRepository.NeuItem item;
        /**
         * The icon stack is built once per entry here rather than on every frame.
         */
        private final ItemStack icon;

        private ItemEntry(NeuItemRepository.NeuItem item) {
            this.item = item;
            this.icon = repository.createItemStack(item);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float deltaTicks) {
            int x = this.getContentX();
            int y = this.getContentY();
            int height = this.getContentHeight();

            // The 16px icon is centred vertically at x + 2 and the two text lines start at x + 24.
            // With a content height of 20 and a line height of 9, textY = y + 1.
            graphics.item(minecraft.player, icon, x + 2, y + (height - 16) / 2, 0);
            int textY = y + (height - font.lineHeight * 2) / 2;
            // The name and the internal ID are both truncated to the content width minus 28 so
            // they stay clear of the icon column.
            String name = font.plainSubstrByWidth(stripColors(item.displayName()), this.getContentWidth() - 28);
            graphics.text(font, name, x + 24, textY, 0xFFFFFFFF);
            String internalName = font.plainSubstrByWidth(item.internalName(), this.getContentWidth() - 28);
            graphics.text(font, internalName, x + 24, textY + font.lineHeight, 0xFFAAAAAA);
        }

        @Override
        public Component getNarration() {
            return Component.literal(item.displayName());
        }
    }

    /**
     * Matches a section sign plus any one character (Minecraft formatting codes); stripColors
     * removes them and turns null into "".
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("§.");

    private static String stripColors(String value) {
        return value == null ? "" : COLOR_PATTERN.matcher(value).replaceAll("");
    }
}
