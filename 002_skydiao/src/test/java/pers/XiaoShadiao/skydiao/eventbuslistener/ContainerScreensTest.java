/*
 * Tests the container-screen features on one host that has joined the SkyBlock hub with the test
 * repository. It covers quick navigation tabs, their config file and editor, the chocolate factory
 * shortcut, and the ender chest storage preview and its per-profile cache. It also covers rarity
 * slot tints, enchanted book count text and automatic book combining at the anvil. ChestScreen
 * supplies the position accessors the mixin interface needs, menu builds chest menus of a given
 * row count, and awaitTicking ticks the host until a condition holds.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ExampleHost;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.config.QuickNavConfig;
import pers.XiaoShadiao.skydiao.eventbuslistener.quicknav.QuickNavListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.mixin.client.MixinAbstractContainerScreenPosGetter;
import pers.XiaoShadiao.skydiao.mixin.client.MixinItemCountOverride;
import pers.XiaoShadiao.skydiao.screen.ContainerStoragePreviewScreen;
import pers.XiaoShadiao.skydiao.screen.QuickNavConfigScreen;
import pers.XiaoShadiao.skydiao.utils.neu.TestRepository;
import pers.XiaoShadiao.skydiao.utils.screen.QuickNavButton;
import pers.XiaoShadiao.skydiao.utils.storage.ContainerPage;
import pers.XiaoShadiao.skydiao.utils.storage.ContainerStorageCache;

class ContainerScreensTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    /** A chest screen with the accessor the mixin would give it. */
    static class ChestScreen extends ContainerScreen implements MixinAbstractContainerScreenPosGetter {
        ChestScreen(ChestMenu menu, String title) {
            super(menu, host.mc.player.getInventory(), Component.literal(title));
        }

        public int getLeftPos() { return leftPos; }
        public int getTopPos() { return topPos; }
        public int getImageWidth() { return imageWidth; }
        public int getImageHeight() { return imageHeight; }
    }

    @BeforeAll
    static void start() throws Exception {
        TestRepository.copyTo(gameDir.resolve("config/skydiao/neurepo"));
        host = ExampleHost.start(gameDir);
        // Ticks first so the join-time locraw request has gone out before its hub reply is fed.
        host.ticks(20);
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"hub\"}");
    }

    static ChestMenu menu(int rows) {
        return new ChestMenu(1, rows, host.mc.player.getInventory());
    }

    static ItemStack book(String enchantment) {
        CompoundTag enchantments = new CompoundTag();
        // One enchantment at level 5 in the nested enchantments tag, which NeuIds reads as the
        // book's variant.
        enchantments.putInt(enchantment, 5);
        CompoundTag data = new CompoundTag();
        data.putString("id", "ENCHANTED_BOOK");
        data.put("enchantments", enchantments);
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    static void awaitTicking(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 ticks with 20 ms pauses, about ten seconds, and then the assertion
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            host.tick();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void clickTab(Screen screen, int index) {
        // The index counts only QuickNavButton children, in child order. The click lands one pixel
        // inside the tab, and two ticks let its command go out.
        QuickNavButton tab = (QuickNavButton) screen.children().stream().filter(QuickNavButton.class::isInstance).toList().get(index);
        screen.mouseClicked(new MouseButtonEvent(tab.getX() + 1, tab.getY() + 1, 0), false);
        host.ticks(2);
    }

    @Test
    void quickNavTabsOnASkyblockContainerSendTheirCommand() throws Exception {
        ChestScreen screen = new ChestScreen(menu(6), "Your Skills");
        host.mc.gui.setScreen(screen);
        List<QuickNavButton> tabs = screen.children().stream().filter(QuickNavButton.class::isInstance).map(QuickNavButton.class::cast).toList();
        // There are fourteen default tabs, and the first, /skills, is active because its pattern
        // matches the title Your Skills.
        assertEquals(14, tabs.size());
        assertTrue(tabs.get(0).isActiveTab());
        assertFalse(tabs.get(2).isActiveTab());
        screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0);
        clickTab(screen, 2);
        assertEquals("/pets", host.connection.sent.getLast());
        // /is asks for a second click
        clickTab(screen, 7);
        assertEquals("/pets", host.connection.sent.getLast());
        clickTab(screen, 7);
        assertEquals("/is", host.connection.sent.getLast());
        // a malformed title pattern leaves its tab unselected instead of breaking the screen init
        Files.writeString(QuickNavConfig.path(), "{\"buttons\":[{\"command\":\"/pets\",\"titleRegex\":\"(\"},{\"command\":\"/skills\",\"titleRegex\":\"Your Skills\"}]}");
        QuickNavListener.reloadEntries();
        host.mc.gui.setScreen(screen = new ChestScreen(menu(6), "Your Skills"));
        // The custom file is removed and reloaded right after the screen is built, so later code
        // sees the defaults while this screen keeps the tabs built from the custom file.
        Files.delete(QuickNavConfig.path());
        QuickNavListener.reloadEntries();
        assertEquals(List.of(false, true), screen.children().stream().filter(QuickNavButton.class::isInstance).map(b -> ((QuickNavButton) b).isActiveTab()).toList());
        host.mc.gui.setScreen(null);
    }

    @Test
    void quickNavConfigFallsBackToDefaults() throws Exception {
        Path file = QuickNavConfig.path();
        Files.deleteIfExists(file);
        // A missing file is replaced by the defaults, which are also written out.
        assertEquals(14, QuickNavConfig.load().buttons.size());
        assertTrue(Files.readString(file).contains("/warp dungeon_hub"));
        // A file that is not JSON loads the defaults but stays on disk as written.
        Files.writeString(file, "{ not json");
        assertEquals("/skills", QuickNavConfig.load().buttons.getFirst().command);
        assertEquals("{ not json", Files.readString(file));
        // A button list holding only null also falls back to all 14 defaults.
        Files.writeString(file, "{\"buttons\":[null]}");
        assertEquals(14, QuickNavConfig.load().buttons.size());
        Files.delete(file);
    }

    @Test
    void editorDeletesATabAndPicksAnIconFromTheItemRepository() {
        Screen parent = new ChestScreen(menu(3), "Chest");
        host.mc.gui.setScreen(new QuickNavConfigScreen(parent));
        // Deletes the first tab, leaving /collection first, then opens the item picker for the new
        // first tab.
        host.input("click 删除");
        host.input("click 选择物品");
        Screen picker = host.mc.gui.screen();
        ObjectSelectionList<?> list = null;
        for (GuiEventListener child : picker.children()) if (child instanceof ObjectSelectionList<?> l) list = l;
        // Selects the first repository item in the picker list, which becomes the icon after
        // choosing.
        selectFirst(list);
        host.input("click 选择");
        host.input("click 保存");
        // Saving returns to the parent screen and leaves 13 tabs in the file.
        assertEquals(parent, host.mc.gui.screen());
        List<QuickNavConfig.Entry> saved = QuickNavConfig.load().buttons;
        assertEquals(13, saved.size());
        assertEquals("/collection", saved.getFirst().command);
        assertTrue(saved.getFirst().icon.startsWith("skyblock:"));
        host.mc.gui.setScreen(null);
    }

    @Test
    void quickNavCommandOpensTheEditor() {
        host.input("/skydiao quicknav");
        // The editor appears only after a tick.
        host.tick();
        assertInstanceOf(QuickNavConfigScreen.class, host.mc.gui.screen());
        host.mc.gui.setScreen(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void selectFirst(ObjectSelectionList list) {
        list.setSelected((ObjectSelectionList.Entry) list.children().getFirst());
    }

    @Test
    void chocolateFactoryShortcutReplacesThePaneAndOpensOnRightClick() {
        ChestMenu menu = menu(6);
        ItemStack pane = new ItemStack(Items.STAINED_GLASS_PANE.black());
        // A black pane named with a single space sits in slot 16, the placeholder the shortcut
        // replaces.
        pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        menu.getSlot(16).set(pane);
        ChestScreen screen = new ChestScreen(menu, "SkyBlock Menu");
        host.mc.gui.setScreen(screen);
        // Firing afterExtract by hand swaps the pane for a cookie.
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, new GuiGraphicsExtractor(), 0, 0, 0);
        assertTrue(menu.getSlot(16).getItem().is(Items.COOKIE));
        // The point lies four pixels inside slot 16. A left click passes through, while a right
        // click is consumed and sends /chocolatefactory.
        int x = screen.getLeftPos() + menu.getSlot(16).x + 4, y = screen.getTopPos() + menu.getSlot(16).y + 4;
        assertTrue(ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, new MouseButtonEvent(x, y, 0)));
        assertFalse(ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, new MouseButtonEvent(x, y, 1)));
        assertEquals("/chocolatefactory", host.connection.sent.getLast());
        host.mc.gui.setScreen(null);
    }

    @Test
    void storagePreviewReplacesAnEnderChestPageAndCachesItsItems() {
        ChestMenu menu = menu(6);
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 3);
        diamonds.set(DataComponents.CUSTOM_NAME, Component.literal("§bShiny"));
        menu.getSlot(9).set(diamonds);
        // Only the Ender Chest (1/9) title is replaced by the preview, and a plain Chest screen
        // comes back as the same instance.
        Screen replaced = CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(new ContainerScreen(menu, host.mc.player.getInventory(), Component.literal("Ender Chest (1/9)")));
        assertInstanceOf(ContainerStoragePreviewScreen.class, replaced);
        Screen other = new ContainerScreen(menu, host.mc.player.getInventory(), Component.literal("Chest"));
        assertEquals(other, CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(other));
        host.mc.gui.setScreen(replaced);
        // One tick with the preview open records the page, so after closing, item 0 of page 1 is
        // the stack from menu slot 9.
        host.tick();
        host.mc.gui.setScreen(null);
        ContainerPage page = ContainerPage.enderChest(1);
        assertTrue(ItemStack.matches(diamonds, ContainerStorageCache.INSTANCE.page(page).item(0)));
        // The page is saved with the profile and read back from its file
        host.input("chat Profile ID: 11111111-1111-1111-1111-111111111111");
        host.input("chat Profile ID: 22222222-2222-2222-2222-222222222222");
        assertNull(ContainerStorageCache.INSTANCE.page(page));
        host.input("chat Profile ID: 11111111-1111-1111-1111-111111111111");
        assertTrue(ItemStack.matches(diamonds, ContainerStorageCache.INSTANCE.page(page).item(0)));
    }

    @Test
    void storageCommandOpensTheOverviewAndClosesBackToTheOpenScreen() {
        Screen parent = new ChestScreen(menu(3), "Chest");
        host.mc.gui.setScreen(parent);
        host.input("/skydiao storage");
        host.tick();
        // Closing the overview returns to the screen that was open when the command ran.
        assertInstanceOf(ContainerStoragePreviewScreen.class, host.mc.gui.screen()).onClose();
        assertEquals(parent, host.mc.gui.screen());
        host.mc.gui.setScreen(null);
    }

    @Test
    void storagePreviewSlotClicksPickUpWithTheirButtonAndQuickMoveOnShift() {
        ChestMenu menu = menu(6);
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 3);
        menu.getSlot(9).set(diamonds);
        ContainerStoragePreviewScreen preview = assertInstanceOf(ContainerStoragePreviewScreen.class, CustomFabricEvents.REPLACE_SCREEN.invoker()
                .replaceScreen(new ContainerScreen(menu, host.mc.player.getInventory(), Component.literal("Ender Chest (2/9)"))));
        host.mc.gui.setScreen(preview);
        int[] at = new int[2];
        // A render pass with a recording extractor finds where the diamonds are drawn, which gives
        // the click position.
        preview.extractRenderState(new GuiGraphicsExtractor() {
            @Override
            public void itemDecorations(Font font, ItemStack stack, int x, int y) {
                if (stack == diamonds) { at[0] = x; at[1] = y; }
            }
        }, -1, -1, 0);
        host.mc.gameMode.sentInputs.clear();
        // A right click picks up with button 1, and a left click with the shift modifier
        // quick-moves. Both are sent for menu slot 9.
        preview.mouseClicked(new MouseButtonEvent(at[0] + 1, at[1] + 1, 1), false);
        preview.mouseClicked(new MouseButtonEvent(at[0] + 1, at[1] + 1, 0, 1), false);
        List<String> sent = List.copyOf(host.mc.gameMode.sentInputs);
        host.mc.gameMode.sentInputs.clear();
        host.mc.gui.setScreen(null);
        assertEquals(List.of("1 9 1 PICKUP", "1 9 0 QUICK_MOVE"), sent);
    }

    @Test
    void eachRarityTintsTheSlotInItsOwnColour() {
        List<Integer> fills = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void fill(int x1, int y1, int x2, int y2, int color) {
                fills.add(color);
            }
        };
        ItemStack legendary = new ItemStack(Items.DIAMOND_SWORD);
        legendary.set(DataComponents.TOOLTIP_STYLE, Identifier.fromNamespaceAndPath("hypixel_skyblock", "legendary"));
        // Each stack takes its rarity from the tooltip style or from the lore, and every tint
        // shares the 0x66 alpha. Lore without a rarity adds no fill, so five stacks give four
        // fills.
        for (ItemStack stack : List.of(legendary, lore("UNCOMMON SWORD"), lore("COMMON SWORD"), lore("MYTHIC"), lore("nothing"))) {
            CustomFabricEvents.ON_RENDER_ITEM.invoker().renderSlots(graphics, stack, 0, 0);
        }
        assertEquals(List.of(0x66FF9000, 0x6655FF55, 0x66FFFFFF, 0x66FF55FF), fills);
    }

    static ItemStack lore(String line) {
        ItemStack stack = new ItemStack(Items.BONE);
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(line))));
        return stack;
    }

    @Test
    void enchantedBooksShowTheirAbbreviationAsCount() {
        // The count text is a colour code plus two letters for each enchantment, §d for the two
        // ultimate enchantments here and §9 for the others.
        MixinItemCountOverride mixin = new MixinItemCountOverride();
        assertEquals("§9SH", mixin.overrideCount(null, null, book("sharpness"), 0, 0, null));
        assertEquals("§9TC", mixin.overrideCount(null, null, book("turbo_cactus"), 0, 0, null));
        assertEquals("§dUW", mixin.overrideCount(null, null, book("ultimate_wise"), 0, 0, null));
        assertEquals("§dCH", mixin.overrideCount(null, null, book("ultimate_chimera"), 0, 0, null));
        // A stack that is not an enchanted book keeps the count text it was given.
        assertEquals("3", mixin.overrideCount("3", null, new ItemStack(Items.DIAMOND, 3), 0, 0, "3"));
    }

    @Test
    void autoCombinePairsTwoEqualBooksIntoTheAnvil() throws Exception {
        host.input("/skydiao autocombineenchantedbook");
        // Waits until the command has sent /av, then gives it time to wait for the anvil screen.
        awaitTicking(() -> host.connection.sent.contains("/av"));
        Thread.sleep(200);
        // A six-row menu stands in for the anvil GUI. Slot 13 holds a barrier, and slots 54 to 56,
        // the first player inventory slots after the 54 chest slots, hold two sharpness books and
        // one smite book.
        ChestMenu anvil = menu(6);
        anvil.getSlot(13).set(new ItemStack(Items.BARRIER));
        anvil.getSlot(54).set(book("sharpness"));
        anvil.getSlot(55).set(book("sharpness"));
        anvil.getSlot(56).set(book("smite"));
        host.mc.gui.setScreen(new ContainerScreen(anvil, host.mc.player.getInventory(), Component.literal("Anvil")));
        List<String> inputs = host.mc.gameMode.sentInputs;
        awaitTicking(() -> inputs.size() >= 2);
        // Only the two matching books are quick-moved, and the smite book stays.
        assertEquals(List.of("1 54 0 QUICK_MOVE", "1 55 0 QUICK_MOVE"), inputs.subList(0, 2));
        // the server moves the books and shows the product
        anvil.getSlot(54).set(ItemStack.EMPTY);
        anvil.getSlot(55).set(ItemStack.EMPTY);
        anvil.getSlot(13).set(book("sharpness"));
        awaitTicking(() -> host.connection.sent.contains("/pickupstash"));
        // The product is taken with two pickups at slot 22, and /pickupstash follows.
        assertEquals(List.of("1 22 0 PICKUP", "1 22 0 PICKUP"), inputs.subList(2, 4));
        Thread.sleep(300);
        // Reopening the anvil with no matching pair left ends the round with a chat message and no
        // further inputs.
        host.mc.gui.setScreen(new ContainerScreen(anvil, host.mc.player.getInventory(), Component.literal("Anvil")));
        awaitTicking(() -> host.mc.gui.chatLines.getLast().getString().contains("已完成本轮附魔书合成"));
        assertEquals(4, inputs.size());
    }

    @Test
    void autoCombineGivesUpOnAnAnvilTheCrosshairNeverReaches() throws Exception {
        // An anvil block placed one block along +x gives the command a target to turn toward,
        // which is checked through the yaw change.
        BlockPos anvil = host.mc.player.blockPosition().offset(1, 0, 0);
        host.mc.level.setBlockAndUpdate(anvil, Blocks.ANVIL.defaultBlockState());
        float yaw = host.mc.player.getYRot();
        host.input("/skydiao autocombineenchantedbook");
        awaitTicking(() -> host.mc.player.getYRot() != yaw);
        // Removing the anvil means the crosshair never reaches it, so the first run gives up.
        host.mc.level.setBlockAndUpdate(anvil, Blocks.AIR.defaultBlockState());
        // the next call runs once the first has given up, and finds no anvil
        int sent = host.connection.sent.size();
        // Resends the command every tick, looking for /av only among commands sent after the count
        // taken above.
        awaitTicking(() -> {
            host.input("/skydiao autocombineenchantedbook");
            return host.connection.sent.subList(sent, host.connection.sent.size()).contains("/av");
        });
        // Opening and then clearing a screen leaves the host with no screen open.
        host.mc.gui.setScreen(new Screen(Component.literal("other")) {});
        host.mc.gui.setScreen(null);
    }
}
