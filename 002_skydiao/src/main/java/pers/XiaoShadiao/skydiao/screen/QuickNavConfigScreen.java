/*
 * An editor for the QuickNav button list. It works on a list copied from QuickNavConfig.load():
 * the left pane lists the entries, and the right form edits the selected entry's icon, components,
 * command, tooltip and title regex, with buttons for the double-click flag, add, delete and
 * reordering. selectedIndex is the shared state. Selecting a row sets it and refills the form, and
 * field responders write back into that entry unless updatingFields is set. Nothing is written out
 * until save, which saves the config, reloads QuickNavListener and closes; cancel returns to the
 * parent without saving.
 */
package pers.XiaoShadiao.skydiao.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.config.QuickNavConfig;
import pers.XiaoShadiao.skydiao.eventbuslistener.quicknav.QuickNavListener;

public class QuickNavConfigScreen extends Screen {
    /**
     * Cap on the number of entries: addEntry refuses more, and the add button is disabled at this
     * count.
     */
    private static final int MAX_BUTTONS = 14;
    private static final int ROW_HEIGHT = 24;

    private final Screen parent;
    private final List<QuickNavConfig.Entry> entries;
    /**
     * The y of each of the five form rows, set in init and reused when drawing the labels beside
     * the boxes.
     */
    private final int[] labelYs = new int[5];

    private ButtonList buttonList;
    private EditBox iconBox;
    private EditBox componentsBox;
    private EditBox commandBox;
    private EditBox tooltipBox;
    private EditBox regexBox;
    private Button iconPickerButton;
    private Button doubleClickButton;
    private Button addButton;
    private Button deleteButton;
    private Button upButton;
    private Button downButton;
    private ItemStack previewStack = ItemStack.EMPTY;
    /**
     * Set while populateFields writes into the boxes. Without it, the first setValue would fire
     * onFieldChanged and copy the other boxes' previous-entry values into the newly selected
     * entry.
     */
    private boolean updatingFields;
    /**
     * Index into entries, or -1 when the list is empty. It is kept across re-init and clamped
     * there.
     */
    private int selectedIndex;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int formX;
    private int formY;
    private int formWidth;

    public QuickNavConfigScreen(Screen parent) {
        super(Component.literal("QuickNav 配置"));
        this.parent = parent;
        // Adding, removing and reordering touch only this list until save; the Entry objects in it
        // are the ones load returned and are edited in place.
        this.entries = new ArrayList<>(QuickNavConfig.load().buttons);
    }

    @Override
    protected void init() {
        int margin = 10;
        int top = 30;
        int bottom = this.height - 38;
        // For a window 600 wide: contentWidth 560, left 20, leftWidth max(160, 224 - 4) = 220,
        // rightWidth 560 - 220 - 8 = 332.
        int contentWidth = Math.min(560, this.width - margin * 2);
        int left = (this.width - contentWidth) / 2;
        int leftWidth = Math.max(160, contentWidth * 2 / 5 - 4);
        int gap = 8;
        int rightWidth = contentWidth - leftWidth - gap;

        this.listX = left;
        // The list starts 14px below top to leave room for its heading, drawn 12px above it.
        this.listY = top + 14;
        this.listWidth = leftWidth;
        this.listHeight = Math.max(60, bottom - this.listY);
        this.formX = left + leftWidth + gap;
        this.formY = top;
        this.formWidth = rightWidth;

        this.buttonList = new ButtonList(this.minecraft, this.listWidth, this.listHeight, this.listY, ROW_HEIGHT);
        this.buttonList.setX(this.listX);
        this.addRenderableWidget(this.buttonList);

        // The label column is at most 56px or a third of the form; a 332px form gives labels 56
        // and boxes 276.
        int labelWidth = Math.min(56, this.formWidth / 3);
        int boxX = this.formX + labelWidth;
        int boxWidth = Math.max(60, this.formWidth - labelWidth);
        int rowY = this.formY + 4;
        // Rows are 23px apart from formY + 4; with formY 30 they are 34, 57, 80, 103 and 126, and
        // rowY ends at 149, just below the last row, where the action buttons start.
        for (int i = 0; i < this.labelYs.length; i++) {
            this.labelYs[i] = rowY;
            rowY += 23;
        }
        this.iconBox = this.addField(boxX, this.labelYs[0], boxWidth, 512);
        this.componentsBox = this.addField(boxX, this.labelYs[1], boxWidth, 4096);
        this.commandBox = this.addField(boxX, this.labelYs[2], boxWidth, 256);
        this.tooltipBox = this.addField(boxX, this.labelYs[3], boxWidth, 256);
        this.regexBox = this.addField(boxX, this.labelYs[4], boxWidth, 512);
        this.iconBox.setResponder(value -> onFieldChanged());
        this.componentsBox.setResponder(value -> onFieldChanged());
        this.commandBox.setResponder(value -> onFieldChanged());
        this.tooltipBox.setResponder(value -> onFieldChanged());
        this.regexBox.setResponder(value -> onFieldChanged());

        // Two half-width buttons with a 6px gap, then four quarter-width buttons sharing three 6px
        // gaps (the 18).
        int halfWidth = (this.formWidth - 6) / 2;
        int actionY = rowY + 2;
        this.iconPickerButton = this.addRenderableWidget(Button.builder(Component.literal("选择物品"), button -> openIconPicker())
                .bounds(this.formX, actionY, halfWidth, 20).build());
        this.doubleClickButton = this.addRenderableWidget(Button.builder(Component.literal("双击触发: 关"), button -> toggleDoubleClick())
                .bounds(this.formX + halfWidth + 6, actionY, halfWidth, 20).build());
        actionY += 24;
        int quarterWidth = (this.formWidth - 18) / 4;
        this.addButton = this.addRenderableWidget(Button.builder(Component.literal("新增"), button -> addEntry())
                .bounds(this.formX, actionY, quarterWidth, 20).build());
        this.deleteButton = this.addRenderableWidget(Button.builder(Component.literal("删除"), button -> deleteEntry())
                .bounds(this.formX + quarterWidth + 6, actionY, quarterWidth, 20).build());
        this.upButton = this.addRenderableWidget(Button.builder(Component.literal("上移"), button -> moveEntry(-1))
                .bounds(this.formX + (quarterWidth + 6) * 2, actionY, quarterWidth, 20).build());
        this.downButton = this.addRenderableWidget(Button.builder(Component.literal("下移"), button -> moveEntry(1))
                .bounds(this.formX + (quarterWidth + 6) * 3, actionY, quarterWidth, 20).build());

        int footerY = this.height - 28;
        // The footer spans 80 + 10 + 80 + 10 + 90 = 270px, so starting 135 left of centre centres
        // it.
        int footerX = this.width / 2 - 135;
        this.addRenderableWidget(Button.builder(Component.literal("§a保存"), button -> save())
                .bounds(footerX, footerY, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("取消"), button -> onClose())
                .bounds(footerX + 90, footerY, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("恢复默认"), button -> restoreDefaults())
                .bounds(footerX + 180, footerY, 90, 20).build());

        // Clamps a selection kept from before a resize into range; with no entries this passes 0,
        // and rebuildList handles the empty case.
        this.rebuildList(Math.min(this.selectedIndex, Math.max(0, this.entries.size() - 1)));
    }

    private EditBox addField(int x, int y, int width, int maxLength) {
        EditBox box = new EditBox(this.font, x, y, width, 18, Component.empty());
        box.setMaxLength(maxLength);
        this.addRenderableWidget(box);
        return box;
    }

    private QuickNavConfig.Entry selectedEntry() {
        // Returns null for any out-of-range index, including -1.
        return this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()
                ? this.entries.get(this.selectedIndex) : null;
    }

    private void rebuildList(int index) {
        // Guards calls made before init has built the list.
        if (this.buttonList == null) {
            return;
        }
        // Recreates every row with its current index and a fresh icon, so it must follow any
        // change to entries.
        this.buttonList.rebuild();
        if (this.entries.isEmpty()) {
            this.selectedIndex = -1;
            this.buttonList.setSelected(null);
            this.populateFields();
            this.updateButtonStates();
            return;
        }

        // Clamps the index; deleting index 2 of 3 entries leaves 2 entries and rebuildList(2)
        // selects 1.
        this.selectedIndex = Math.max(0, Math.min(index, this.entries.size() - 1));
        if (this.selectedIndex < this.buttonList.children().size()) {
            // The setSelected override updates selectedIndex and refills the form; the else branch
            // refills it directly.
            this.buttonList.setSelected(this.buttonList.children().get(this.selectedIndex));
        } else {
            this.buttonList.setSelected(null);
            this.populateFields();
        }
        this.updateButtonStates();
    }

    private void populateFields() {
        QuickNavConfig.Entry entry = this.selectedEntry();
        this.updatingFields = true;
        if (entry == null) {
            this.iconBox.setValue("");
            this.componentsBox.setValue("");
            this.commandBox.setValue("");
            this.tooltipBox.setValue("");
            this.regexBox.setValue("");
            this.previewStack = ItemStack.EMPTY;
            this.updatingFields = false;
            this.updateButtonStates();
            return;
        }

        // Null entry fields show as empty boxes.
        this.iconBox.setValue(entry.icon == null ? "" : entry.icon);
        this.componentsBox.setValue(entry.components == null ? "" : entry.components);
        this.commandBox.setValue(entry.command == null ? "" : entry.command);
        this.tooltipBox.setValue(entry.tooltip == null ? "" : entry.tooltip);
        this.regexBox.setValue(entry.titleRegex == null ? "" : entry.titleRegex);
        this.doubleClickButton.setMessage(Component.literal("双击触发: " + (entry.doubleClick ? "开" : "关")));
        // The preview is rebuilt from the entry as stored.
        this.previewStack = QuickNavListener.createIcon(entry);
        this.updatingFields = false;
        this.updateButtonStates();
    }

    /**
     * Any change writes all five boxes back to the selected entry. Icon, command and regex are
     * trimmed, components and tooltip are kept as typed, and a blank regex is stored as null. The
     * list row icon is only refreshed on the next rebuildList.
     */
    private void onFieldChanged() {
        if (this.updatingFields) {
            return;
        }
        QuickNavConfig.Entry entry = this.selectedEntry();
        if (entry == null) {
            return;
        }
        entry.icon = this.iconBox.getValue().trim();
        entry.components = this.componentsBox.getValue();
        entry.command = this.commandBox.getValue().trim();
        entry.tooltip = this.tooltipBox.getValue();
        String regex = this.regexBox.getValue().trim();
        entry.titleRegex = regex.isEmpty() ? null : regex;
        this.previewStack = QuickNavListener.createIcon(entry);
    }

    private void toggleDoubleClick() {
        QuickNavConfig.Entry entry = this.selectedEntry();
        if (entry == null) {
            return;
        }
        // Flips the flag on the entry right away and relabels the button to match.
        entry.doubleClick = !entry.doubleClick;
        this.doubleClickButton.setMessage(Component.literal("双击触发: " + (entry.doubleClick ? "开" : "关")));
    }

    private void addEntry() {
        if (this.entries.size() >= MAX_BUTTONS) {
            return;
        }
        // A new entry has a barrier icon, no components, command "/", tooltip "New", no regex and
        // double-click off; it is appended and selected.
        QuickNavConfig.Entry entry = new QuickNavConfig.Entry("minecraft:barrier", "", "/", "New", null, false);
        this.entries.add(entry);
        this.rebuildList(this.entries.size() - 1);
    }

    private void deleteEntry() {
        // The last remaining entry cannot be deleted, matching the disabled delete button.
        if (this.entries.size() <= 1 || this.selectedEntry() == null) {
            return;
        }
        this.entries.remove(this.selectedIndex);
        // Reusing the index selects the entry that moved into its place, or the new last entry
        // when the last one was removed.
        this.rebuildList(this.selectedIndex);
    }

    private void moveEntry(int delta) {
        int target = this.selectedIndex + delta;
        // Moves past either end are ignored, and the selection follows the moved entry.
        if (this.selectedIndex < 0 || target < 0 || target >= this.entries.size()) {
            return;
        }
        Collections.swap(this.entries, this.selectedIndex, target);
        this.rebuildList(target);
    }

    private void restoreDefaults() {
        this.entries.clear();
        // Replaces the whole list with the default buttons and selects the first one.
        this.entries.addAll(QuickNavConfig.defaults().buttons);
        this.rebuildList(0);
    }

    private void save() {
        // Copies the boxes into the selected entry with the same rules as onFieldChanged before
        // writing.
        QuickNavConfig.Entry entry = this.selectedEntry();
        if (entry != null) {
            entry.icon = this.iconBox.getValue().trim();
            entry.components = this.componentsBox.getValue();
            entry.command = this.commandBox.getValue().trim();
            entry.tooltip = this.tooltipBox.getValue();
            String regex = this.regexBox.getValue().trim();
            entry.titleRegex = regex.isEmpty() ? null : regex;
        }

        // Only buttons is set on the fresh config object before it is saved.
        QuickNavConfig config = new QuickNavConfig();
        config.buttons = new ArrayList<>(this.entries);
        config.save();
        // Lets the listener pick up the saved entries.
        QuickNavListener.reloadEntries();
        this.onClose();
    }

    private void updateButtonStates() {
        boolean hasEntry = this.selectedEntry() != null;
        this.iconBox.active = hasEntry;
        this.componentsBox.active = hasEntry;
        this.commandBox.active = hasEntry;
        this.tooltipBox.active = hasEntry;
        this.regexBox.active = hasEntry;
        this.iconPickerButton.active = hasEntry;
        this.doubleClickButton.active = hasEntry;
        // Delete needs at least two entries, up needs a previous row and down a following one; add
        // depends only on the MAX_BUTTONS cap.
        this.deleteButton.active = hasEntry && this.entries.size() > 1;
        this.upButton.active = hasEntry && this.selectedIndex > 0;
        this.downButton.active = hasEntry && this.selectedIndex < this.entries.size() - 1;
        this.addButton.active = this.entries.size() < MAX_BUTTONS;
    }

    private void openIconPicker() {
        QuickNavConfig.Entry entry = this.selectedEntry();
        if (entry == null) {
            return;
        }
        // The callback captures the entry selected when the picker opened. It stores the item as a
        // "skyblock:" icon ID, clears the components, then refreshes the form and the row icon.
        this.minecraft.gui.setScreen(new NeuItemSelectScreen(this, "选择 QuickNav 图标", item -> {
            entry.icon = "skyblock:" + item.internalName();
            entry.components = "";
            populateFields();
            rebuildList(selectedIndex);
        }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        graphics.text(this.font, "按钮", this.listX, this.listY - 12, 0xFFFFFFFF);

        String[] labels = {"图标 ID", "组件", "指令", "Tooltip", "标题正则"};
        for (int i = 0; i < labels.length; i++) {
            // The +5 offset lines the label text up against the 18px-high box in the same row.
            graphics.text(this.font, labels[i], this.formX, this.labelYs[i] + 5, 0xFFFFFFFF);
        }
        // The preview is drawn in the top-right corner only when the stack is not empty.
        if (!this.previewStack.isEmpty()) {
            graphics.text(this.font, "预览", this.width - 62, 10, 0xFFFFFFFF);
            graphics.item(this.minecraft.player, this.previewStack, this.width - 38, 18, 0);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * A selection list whose setSelected keeps selectedIndex, the form and the button states in
     * step with the clicked row.
     */
    private class ButtonList extends ObjectSelectionList<ButtonListEntry> {
        private ButtonList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        private void rebuild() {
            this.clearEntries();
            for (int i = 0; i < entries.size(); i++) {
                this.addEntry(new ButtonListEntry(i, entries.get(i)));
            }
        }

        @Override
        public void setSelected(ButtonListEntry entry) {
            super.setSelected(entry);
            // A null selection leaves selectedIndex unchanged, so the form still shows whatever
            // entry the index points at.
            if (entry != null) {
                selectedIndex = entry.index;
            }
            populateFields();
            updateButtonStates();
        }

        @Override
        public int getRowWidth() {
            return this.getWidth() - 12;
        }

        @Override
        protected int scrollBarX() {
            return this.getX() + this.getWidth() - 6;
        }
    }

    private class ButtonListEntry extends ObjectSelectionList.Entry<ButtonListEntry> {
        /**
         * The row's position in entries at the last rebuild; every change to entries calls
         * rebuildList, which keeps it current.
         */
        private final int index;
        private final QuickNavConfig.Entry entry;
        private final ItemStack icon;

        private ButtonListEntry(int index, QuickNavConfig.Entry entry) {
            this.index = index;
            this.entry = entry;
            this.icon = QuickNavListener.createIcon(entry);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float deltaTicks) {
            int x = this.getContentX();
            int y = this.getContentY();
            graphics.item(minecraft.player, icon, x + 2, y + (this.getContentHeight() - 16) / 2, 0);
            String name = stripColors(entry.tooltip == null ? "" : entry.tooltip);
            String command = entry.command == null ? "" : entry.command;
            // Shows the colour-stripped tooltip followed by the command in grey (§7), or just the
            // command when the tooltip is empty. The text is truncated to fit beside the icon.
            String line = name.isEmpty() ? command : name + " §7" + command;
            line = font.plainSubstrByWidth(line, this.getContentWidth() - 24);
            graphics.text(font, line, x + 22, y + (this.getContentHeight() - font.lineHeight) / 2, 0xFFFFFFFF);
        }

        @Override
        public Component getNarration() {
            // Narration reads the tooltip, falling back to the command when the tooltip is null.
            return Component.literal(entry.tooltip == null ? entry.command : entry.tooltip);
        }
    }

    /**
     * Matches a section sign plus one character; stripColors removes them and turns null into "".
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("§.");

    private static String stripColors(String value) {
        return value == null ? "" : COLOR_PATTERN.matcher(value).replaceAll("");
    }
}
