/*
 * Tests the REI integration against an ExampleHost given a copied test item repository and placed
 * in the SkyBlock hub. It checks which entries REI lists, which categories stay visible, tooltips,
 * the recipe, wiki, mob-drop and NPC displays, and the transfer handler. It also checks barrier
 * stacks for unknown tokens, legacy id mapping, the entry comparator and NeuIds variants. The
 * helpers look displays up through ReiHost, lay out their widgets with the matching category, and
 * pick labels or input and output slots from the widget list.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.Blaze3D;
import host.ExampleHost;
import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.ReiHost;
import me.shedaniel.rei.api.client.gui.compat.GuiGraphics;
import me.shedaniel.rei.api.client.gui.widgets.Button;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.comparison.ComparisonContext;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.utils.neu.LegacyItemIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.neu.TestRepository;

class SkydiaoReiPluginTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // The repository is copied before the host starts, so it is present from the first load.
        TestRepository.copyTo(gameDir.resolve("config/skydiao/neurepo"));
        host = ExampleHost.start(gameDir);
        // A locraw reply for the SkyBlock hub switches the item list over to repository items.
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"hub\"}");
        // Ticks for up to five seconds until the mob entry shows up, because the list fills in
        // over later ticks rather than at start.
        long end = System.currentTimeMillis() + 5000;
        while (!listedIds().contains("ZOMBIE_MOB") && System.currentTimeMillis() < end) {
            host.tick();
            Thread.sleep(20);
        }
    }

    static List<String> listedIds() {
        // Maps every pre-filtered REI entry to its NeuIds id, casting each entry's value to
        // ItemStack.
        return EntryRegistry.getInstance().getPreFilteredList().stream().map(entry -> NeuIds.of((ItemStack) entry.getValue())).toList();
    }

    static ItemStack stack(String id) {
        return NeuItemRepository.INSTANCE.createItemStack(id);
    }

    static List<Display> lookup(String id, boolean usage) {
        return ReiHost.displays.lookup(EntryStacks.of(stack(id)), usage);
    }

    @SuppressWarnings("unchecked")
    static List<Widget> widgets(Display display) {
        // Finds the registered category whose identifier matches the display's, and fails the test
        // through orElseThrow if none does.
        DisplayCategory<Display> category = (DisplayCategory<Display>) ReiHost.categories.categories.stream()
                .filter(c -> c.getCategoryIdentifier().equals(display.getCategoryIdentifier())).findFirst().orElseThrow();
        // Lays out the widgets in a rectangle at the origin with the category's own width and
        // height.
        return category.setupDisplay(display, new Rectangle(0, 0, category.getDisplayWidth(display), category.getDisplayHeight()));
    }

    static List<String> labels(List<Widget> widgets) {
        return widgets.stream().filter(w -> w instanceof Widgets.Label).map(w -> ((Widgets.Label) w).text.getString()).toList();
    }

    static List<ItemStack> slots(List<Widget> widgets, boolean output) {
        // Returns input slots when output is false and output slots when it is true, keeping only
        // their stacks.
        return widgets.stream().filter(w -> w instanceof Slot s && s.output == output).map(w -> (ItemStack) ((Slot) w).entry.getValue()).toList();
    }

    static SkyblockRecipeCategory category(String namespace, String path) {
        // A bare category that carries only an identifier, used to ask about visibility by
        // namespace and path.
        return new SkyblockRecipeCategory(Identifier.fromNamespaceAndPath(namespace, path), Component.empty(), ItemStack.EMPTY, 1);
    }

    @Test
    void inSkyblockTheItemListHoldsOnlyRepositoryItemsWithTheirGroups() {
        // Exactly the four repository ids, in this order, are listed, and no vanilla items.
        assertEquals(List.of("BLACKSMITH", "DIAMOND", "ENCHANTED_DIAMOND", "ZOMBIE_MOB"), listedIds());
        assertTrue(ReiHost.reloads >= 2, "the recipe sync made REI reload");
        // Both diamond ids fall into the skydiao group rei_group/diamond, in base-then-enchanted
        // order.
        var group = CollapsibleEntryRegistry.getInstance().groups.get(Identifier.fromNamespaceAndPath("skydiao", "rei_group/diamond"));
        assertEquals(List.of("DIAMOND", "ENCHANTED_DIAMOND"), group.stacks().stream().map(e -> NeuIds.of(e.getValue())).toList());
    }

    @Test
    void vanillaPluginCategoriesAreHiddenExceptTags() {
        // The minecraft crafting category is hidden, but the minecraft tag category stays visible,
        // as does the skydiao crafting category.
        assertFalse(ReiHost.categories.isVisible(category("minecraft", "plugins/crafting")));
        assertTrue(ReiHost.categories.isVisible(category("minecraft", "plugins/tag")));
        assertTrue(ReiHost.categories.isVisible(category("skydiao", "skyblock_crafting")));
        assertEquals(7, ReiHost.categories.categories.size());
    }

    @Test
    void tooltipNamesTheSkyblockIdInsteadOfMinecraft() {
        ItemStack diamond = stack("ENCHANTED_DIAMOND");
        // The input tooltip ends with the line Minecraft. The renderer inserts the SkyBlock id
        // after the name and replaces that last line with Skyblock.
        Tooltip tooltip = ReiHost.renderers.getTooltip(EntryStacks.of(diamond), new Point(0, 0),
                Tooltip.create(List.of(diamond.getHoverName(), Component.literal("Minecraft"))));
        assertEquals(List.of("Enchanted Diamond", "Skyblock ID: ENCHANTED_DIAMOND", "Skyblock"),
                tooltip.entries().stream().map(e -> e.getAsText().getString()).toList());
    }

    @Test
    void recipeLookupShowsCraftingWikiAndMobDrops() {
        // A recipe lookup (usage false) for ENCHANTED_DIAMOND gives crafting, wiki and mob-drop
        // displays, in that order.
        List<Display> displays = lookup("ENCHANTED_DIAMOND", false);
        assertEquals(List.of(SkyblockRecipeDisplay.class, WikiDisplay.class, MobDropDisplay.class), displays.stream().map(Object::getClass).toList());

        List<Widget> crafting = widgets(displays.get(0));
        // The crafting display has five input slots, the first holding 32 items, and its output is
        // ENCHANTED_DIAMOND.
        assertEquals(5, slots(crafting, false).size());
        assertEquals(32, slots(crafting, false).getFirst().getCount());
        assertEquals("ENCHANTED_DIAMOND", NeuIds.of(slots(crafting, true).getFirst()));

        Button wiki = (Button) widgets(displays.get(1)).stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        // Clicking the wiki button opens the item's page, and Blaze3D.openedUris records exactly
        // that one address.
        wiki.click();
        assertEquals(List.of(URI.create("https://wiki.example/Enchanted_Diamond")), Blaze3D.openedUris);
        // an info entry that is plain text opens nothing and does not throw
        WikiDisplay text = new WikiDisplay(new NeuItemRepository.NeuItem("DIAMOND", "Diamond", "minecraft:diamond", 0, List.of(), List.of("Mined in caves"), false, 0, 0, 0, null));
        ((Button) widgets(text).stream().filter(w -> w instanceof Button).findFirst().orElseThrow()).click();
        assertEquals(1, Blaze3D.openedUris.size());

        // The mob-drop display labels its mob by name.
        List<Widget> drops = widgets(displays.get(2));
        assertEquals(List.of("Zombie"), labels(drops));
        List<String> lore = slots(drops, false).getFirst().get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
        // The drop slot's lore lists rarity, drop chance, and each alternative drop with its own
        // chance.
        assertEquals(List.of("UNCOMMON", "Chance: 1%", "Alternatives:", " - Diamond (5%)"), lore);
        List<EntityRenderState> drawn = new ArrayList<>();
        Widgets.WithTooltip preview = (Widgets.WithTooltip) drops.stream().filter(w -> w instanceof Widgets.WithTooltip).findFirst().orElseThrow();
        // The entity preview's tooltip gives the name, level, coin reward and combat experience.
        assertEquals(List.of("Zombie", "Level 1", "Coins: 1", "Combat: +6"), preview.tooltip.stream().map(Component::getString).toList());
        // The preview is rendered with a graphics stub that records each entity render state
        // instead of drawing it.
        preview.widget.render(new GuiGraphics() {
            @Override
            public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf camera, int x0, int y0, int x1, int y1) {
                drawn.add(state);
            }
        }, 20, 20, 0);
        assertEquals(1, drawn.size(), "the zombie from mobs/zombie.json is drawn");

        // A usage lookup of the mob entry returns only its drop display.
        assertEquals(List.of(MobDropDisplay.class), lookup("ZOMBIE_MOB", true).stream().map(Object::getClass).toList());
    }

    @Test
    void npcViewAndTransferButtonSendTheirCommands() {
        // A usage lookup of the NPC gives its shop recipe and a tracking display labelled with
        // island and coordinates.
        List<Display> npc = lookup("BLACKSMITH", true);
        assertEquals(List.of(SkyblockRecipeDisplay.class, NpcTrackDisplay.class), npc.stream().map(Object::getClass).toList());
        assertEquals(List.of("hub (40, 70, 0)"), labels(widgets(npc.get(1))));
        // The second input of the shop recipe is the coin cost.
        assertEquals("Skyblock Coins", slots(widgets(npc.get(0)), false).get(1).getHoverName().getString());

        // The first registered handler does not apply to the shop recipe, but handling the
        // tracking display starts NPC tracking and announces it in chat.
        TransferHandler handler = ReiHost.transfers.handlers.getFirst();
        assertFalse(handler.checkApplicable(new TransferHandler.Context(npc.get(0), true)).isApplicable());
        assertTrue(handler.handle(new TransferHandler.Context(npc.get(1), true)).isSuccessful());
        assertTrue(host.mc.gui.chatLines.stream().anyMatch(line -> line.getString().equals("§a[云鹤] §e追踪NPC: §bBlacksmith (NPC)")));
        // Tracking is cancelled here, leaving no tracked NPC for later tests.
        host.input("/skydiao tracknpc cancel");

        // For a crafting display, the handler sends /viewrecipe with the item's id.
        handler.handle(new TransferHandler.Context(lookup("ENCHANTED_DIAMOND", false).getFirst(), true));
        assertEquals("/viewrecipe ENCHANTED_DIAMOND", host.connection.sent.getLast());
    }

    @Test
    void unknownRecipeTokensShowABarrierNamedInRed() {
        // The token is split at the colon into id and count. An id the repository lacks gives a
        // barrier stack named with that id and carrying the count.
        ItemStack unknown = RecipeStacks.resolve("NO_SUCH_ITEM:3");
        assertTrue(unknown.is(Items.BARRIER));
        assertEquals("NO_SUCH_ITEM", unknown.getHoverName().getString());
        assertEquals(3, unknown.getCount());
    }

    @Test
    void legacyIdsTakeTheDamageIntoAccount() {
        // Damage selects the variant: wool 0 maps to white and banner 0 to black, log 5 to spruce,
        // skull 1 to the wither skeleton skull and 3 to the player head, and coal 1 to charcoal.
        // Melon becomes melon_slice, and a non-minecraft namespace gives null.
        assertEquals("minecraft:white_wool", LegacyItemIds.map("minecraft:wool", 0).toString());
        assertEquals("minecraft:black_banner", LegacyItemIds.map("minecraft:banner", 0).toString());
        assertEquals("minecraft:spruce_log", LegacyItemIds.map("minecraft:log", 5).toString());
        assertEquals(null, LegacyItemIds.map("skyblock:wool", 0));
        assertEquals("minecraft:melon_slice", LegacyItemIds.map("minecraft:melon", 0).toString());
        assertEquals("minecraft:wither_skeleton_skull", LegacyItemIds.map("minecraft:skull", 1).toString());
        assertEquals("minecraft:player_head", LegacyItemIds.map("minecraft:skull", 3).toString());
        assertEquals("minecraft:charcoal", LegacyItemIds.map("minecraft:coal", 1).toString());
    }

    @Test
    void comparatorTellsStacksApartByNeuIdAlone() {
        // A renamed stack of a different count hashes like a fresh DIAMOND under FUZZY comparison,
        // while another id hashes differently.
        ItemStack renamed = stack("DIAMOND");
        renamed.setCount(5);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("other"));
        long diamond = ReiHost.comparators.hash(ComparisonContext.FUZZY, stack("DIAMOND"));
        assertEquals(diamond, ReiHost.comparators.hash(ComparisonContext.FUZZY, renamed));
        assertNotEquals(diamond, ReiHost.comparators.hash(ComparisonContext.FUZZY, stack("ENCHANTED_DIAMOND")));
    }

    /** A stack whose custom data holds the id and the key/value pairs (String, int or tag). */
    static ItemStack withData(String id, Object... pairs) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        // Arguments alternate key and value. A value that is not a String, Integer or CompoundTag
        // adds nothing under its key.
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            if (pairs[i + 1] instanceof String text) tag.putString(key, text);
            if (pairs[i + 1] instanceof Integer level) tag.putInt(key, level);
            if (pairs[i + 1] instanceof CompoundTag inner) tag.put(key, inner);
        }
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    static CompoundTag levels(String key, int level) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(key, level);
        return tag;
    }

    @Test
    void neuIdsCarryTheVariantOfPetsPotionsRunesAndBooks() {
        // A pet id is the upper-cased type plus the tier number, so LEGENDARY gives 4. Pet info
        // that is not JSON falls back to the plain PET id.
        assertEquals("WOLF;4", NeuIds.of(withData("PET", "petInfo", "{\"type\":\"wolf\",\"tier\":\"LEGENDARY\"}")));
        assertEquals("PET", NeuIds.of(withData("PET", "petInfo", "broken")));
        // Potions append their level. Runes and books take the key and level from the nested tag.
        // A colon in an id becomes a hyphen.
        assertEquals("POTION_SPEED;2", NeuIds.of(withData("POTION", "potion", "speed", "potion_level", 2)));
        assertEquals("ZAP_RUNE;3", NeuIds.of(withData("RUNE", "runes", levels("zap", 3))));
        assertEquals("SHARPNESS;5", NeuIds.of(withData("ENCHANTED_BOOK", "enchantments", levels("sharpness", 5))));
        assertEquals("MY-ITEM", NeuIds.of(withData("MY:ITEM")));
        assertEquals("", NeuIds.of(new ItemStack(Items.PAPER)));
    }
}
