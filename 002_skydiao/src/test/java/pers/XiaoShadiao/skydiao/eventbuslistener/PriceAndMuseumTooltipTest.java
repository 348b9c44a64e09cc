/*
 * Writes fixed JSON answers for bazaar prices, lowest BIN, three-day averages, item upgrade costs
 * and museum catalog and profile into a temporary directory. It serves them from a local data
 * server and points the price and museum hosts at it, then checks the exact tooltip lines added to
 * items. Setup puts the host on a SkyBlock hub location and waits up to 5 seconds for auction and
 * museum profile data. Each test builds an item with a given id, star count and name and compares
 * the full list of tooltip strings.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.DataServer;
import host.ExampleHost;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.FetchFailureNotifier;
import pers.XiaoShadiao.skydiao.utils.itemprice.PriceDataManager;
import pers.XiaoShadiao.skydiao.utils.museum.MuseumDataManager;

class PriceAndMuseumTooltipTest {
    @TempDir
    static Path gameDir;
    @TempDir
    static Path serverDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // The museum subdirectory must exist before the catalog and profile files are written into
        // it.
        Files.createDirectories(serverDir.resolve("api/museum"));
        // Besides products, "shards" maps a display name to a product id, which the Hunting Box
        // test relies on.
        Files.writeString(serverDir.resolve("api/bazaar"), "{\"products\":{\"ENCHANTED_DIAMOND\":{\"weightedBuyPrice\":1500,\"bestBid\":1200},"
                + "\"ESSENCE_WITHER\":{\"weightedBuyPrice\":2100,\"bestBid\":2000},\"SHARD_MIST\":{\"weightedBuyPrice\":90,\"bestBid\":80}},\"shards\":{\"Mist\":\"SHARD_MIST\"}}");
        Files.writeString(serverDir.resolve("api/lowestbin"), "{\"HYPERION\":1000000000}");
        Files.writeString(serverDir.resolve("api/average3day"), "{\"HYPERION\":990000000}");
        // HYPERION's upgrade costs are 150 and then 300 wither essence, one entry per star.
        Files.writeString(serverDir.resolve("api/items"), "{\"items\":[{\"id\":\"HYPERION\",\"upgrade_costs\":[[{\"essence_type\":\"WITHER\",\"amount\":150}],[{\"essence_type\":\"WITHER\",\"amount\":300}]]}]}");
        Files.writeString(serverDir.resolve("api/museum/catalog"), "{\"museumEligibleIds\":[\"HYPERION\",\"NECRON_HELMET\"],\"version\":\"1\"}");
        Files.writeString(serverDir.resolve("api/museum/profile"), "{\"collectedItemIds\":[\"HYPERION\"],\"profileId\":\"p1\"}");
        String url = DataServer.start(serverDir, 0).baseUrl();
        System.setProperty("skydiao.priceHost", url);
        System.setProperty("skydiao.museumHost", url);
        host = ExampleHost.start(gameDir);
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"hub\"}");
        long end = System.currentTimeMillis() + 5000;
        while (!(PriceDataManager.isAuctionDataReady() && MuseumDataManager.isProfileReady()) && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    /**
     * Builds a diamond whose custom data holds the SkyBlock id (left out when null) and
     * upgrade_level stars, names it, and returns the tooltip as plain strings.
     */
    static List<String> tooltip(String id, int stars, String name) {
        CompoundTag tag = new CompoundTag();
        if (id != null) tag.putString("id", id);
        tag.putInt("upgrade_level", stars);
        ItemStack stack = new ItemStack(Items.DIAMOND);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack.getTooltipLines(Item.TooltipContext.of(host.mc.level), host.mc.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void bazaarItemShowsBuyAndSellAndAuctionItemItsBinAverageAndValue() {
        // Bazaar prices are printed with grouping separators and one decimal place.
        assertEquals(List.of("Enchanted Diamond", "Bazaar Buy Price: 1,500.0 Coins", "Bazaar Sell Price: 1,200.0 Coins"),
                tooltip("ENCHANTED_DIAMOND", 0, "Enchanted Diamond"));
        // Est. Item Value at 2 stars is 1,000,000,000 BIN plus (150 + 300) wither essence × 2,000
        // bestBid = 900,000, giving 1,000,900,000; Donated because the profile lists HYPERION.
        assertEquals(List.of("Hyperion", "Lowest BIN Price: 1,000,000,000.0 Coins", "3 Day Avg. Price: 990,000,000.0 Coins",
                "Est. Item Value: 1,000,900,000.0 Coins", "Museum: ✔ Donated"), tooltip("HYPERION", 2, "Hyperion"));
    }

    @Test
    void museumShowsNotDonatedFromTheProfile() {
        // NECRON_HELMET is in the catalog but not in the profile, and has no price data, so only
        // the museum line is added.
        assertEquals(List.of("Necron's Helmet", "Museum: ✖ Not Donated"), tooltip("NECRON_HELMET", 0, "Necron's Helmet"));
    }

    @Test
    void shardInHuntingBoxIsPricedByItsName() {
        // With no id, a name alone gets no price outside a Hunting Box screen.
        assertEquals(List.of("Mist"), tooltip(null, 0, "Mist"));
        host.mc.gui.setScreen(new Screen(Component.literal("Hunting Box")) {
        });
        // Inside a screen titled Hunting Box the name Mist maps through "shards" to SHARD_MIST and
        // gets its bazaar prices.
        assertEquals(List.of("Mist", "Bazaar Buy Price: 90.0 Coins", "Bazaar Sell Price: 80.0 Coins"), tooltip(null, 0, "Mist"));
        // Clears the screen so other tests are not priced as if inside a Hunting Box.
        host.mc.gui.setScreen(null);
    }

    @Test
    void optionsOffAddNothing() throws Exception {
        Path file = gameDir.resolve("config/skydiao/config.json");
        String config = Files.readString(file);
        // Switches both options off by text replacement, which depends on the exact "key": true
        // spacing in the saved file.
        Files.writeString(file, config.replace("\"itemPriceTooltip\": true", "\"itemPriceTooltip\": false")
                .replace("\"itemMuseumDonateStateTooltip\": true", "\"itemMuseumDonateStateTooltip\": false"));
        ConfigManager.load();
        assertEquals(List.of("Hyperion"), tooltip("HYPERION", 0, "Hyperion"));
        // Restores the original file and reloads it so the other tests keep both options on.
        Files.writeString(file, config);
        ConfigManager.load();
    }

    @Test
    void fourFailuresOfOneEndpointPrintTheNoticeOnce() {
        // Six failures of one endpoint still leave exactly one notice line, and it is the newest
        // chat line.
        for (int i = 0; i < 6; i++) FetchFailureNotifier.recordFailure("test-endpoint");
        assertEquals(1, host.mc.gui.chatLines.stream().filter(line -> line.getString().contains("无法拉取")).count());
        assertTrue(host.mc.gui.chatLines.getLast().getString().contains("无法拉取"));
    }
}
