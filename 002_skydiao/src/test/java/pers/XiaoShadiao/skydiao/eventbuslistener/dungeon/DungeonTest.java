/*
 * Drives the dungeon features through the example host. Every test goes through dungeon, which
 * gives a fresh level with locraw, a sidebar naming The Catacombs (F7) and optional tab lines. The
 * tests then feed in blocks, map data, entities, chat, packets or chest screens and check what the
 * listeners expose. Level rendering is captured as vertex colours and label text by Frame from
 * END_MAIN. GUI output is captured as fills or text by recording GuiGraphicsExtractor subclasses.
 * Prices come from a local data server whose bazaar JSON is written before the host boots.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.function.*;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.*;

import host.*;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.*;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.saveddata.maps.*;
import net.minecraft.world.scores.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.hud.HudTestSupport;
import pers.XiaoShadiao.skydiao.screen.LeapOverlayScreen;
import pers.XiaoShadiao.skydiao.utils.dungeon.*;
import pers.XiaoShadiao.skydiao.utils.itemprice.PriceDataManager;

class DungeonTest {
    @TempDir
    static Path gameDir, serverDir;
    static ExampleHost host;
    /**
     * Shared by the RemotePlayer and the Spirit Leap head, so the map marker and the menu slot
     * refer to the same profile.
     */
    static final UUID STEVE = UUID.randomUUID();

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(serverDir.resolve("api"));
        // Only RECOMBOBULATOR_3000 has a price, with weightedBuyPrice 7,000,000 and bestBid
        // 6,000,000; lowestbin is an empty object.
        Files.writeString(serverDir.resolve("api/bazaar"), "{\"products\":{\"RECOMBOBULATOR_3000\":{\"weightedBuyPrice\":7000000,\"bestBid\":6000000}}}");
        Files.writeString(serverDir.resolve("api/lowestbin"), "{}");
        System.setProperty("skydiao.priceHost", DataServer.start(serverDir, 0).baseUrl());
        host = ExampleHost.start(gameDir);
    }

    /** A new level in a F7 run: locraw, the sidebar and one tab line per entry. */
    static void dungeon(String... tab) {
        // A new ClientLevel drops the entities, blocks and map data of the last test before
        // anything else is set up.
        host.changeLevel(new ClientLevel());
        HudTestSupport.locraw(host, "dungeon");
        Scoreboard board = host.mc.level.getScoreboard();
        Objective objective = new Objective("sidebar", Component.literal("SKYBLOCK"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        List<String> lines = List.of(" §7⏣ §cThe Catacombs §7(F7)", " Cleared: §c50%");
        // Holder names are §0 and §1 with scores 10 and 9; the visible line text comes only from
        // each team's prefix.
        for (int i = 0; i < 2; i++) {
            board.setScore(objective, "§" + i, 10 - i);
            PlayerTeam team = new PlayerTeam("line" + i);
            team.setPlayerPrefix(Component.literal(lines.get(i)));
            board.addPlayerToTeam("§" + i, team);
        }
        // Cleared first so tab lines from an earlier test don't carry over; each string becomes
        // both the profile name and the display name.
        host.connection.listedPlayers.clear();
        for (String line : tab) {
            PlayerInfo info = new PlayerInfo(new GameProfile(UUID.randomUUID(), line));
            info.setTabListDisplayName(Component.literal(line));
            host.connection.listedPlayers.add(info);
        }
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 600 passes, each checking the condition, ticking once and sleeping 5 ms; the
        // condition is checked once more for the assert.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++, Thread.sleep(5)) host.tick();
        assertTrue(condition.getAsBoolean());
    }

    static void packet(Packet<?> packet) {
        // Fires the custom packet event straight away, passing null for the other two arguments,
        // with no network connection involved.
        CustomFabricEvents.CLIENT_PACKET_EVENT.invoker().onPacket(packet, null, null);
    }

    /** The player holds the map (slot 9) and Mort stands at mortX, 69, 8. */
    static void holdMapBesideMort(MapItemSavedData map, int id, int mortX) {
        host.mc.level.setMapData(new MapId(id), map);
        ItemStack mapItem = new ItemStack(Items.PAPER);
        mapItem.set(DataComponents.MAP_ID, new MapId(id));
        // Index 8 is the ninth hotbar slot; the map is paper made into a map item only by its
        // MAP_ID component.
        host.mc.player.getInventory().setItem(8, mapItem);
        // Mort is a plain Entity, known only by its custom name.
        Entity mort = new Entity();
        mort.setCustomName(Component.literal("Mort"));
        mort.setPos(mortX, 69, 8);
        host.mc.level.addEntity(mort);
    }

    /** Entrance at map 5,5 (Mort's cell -8+dx,-8), east of it the shipped "pillar" room (map 25,5, cell 24+dx,-8) with the player in it. */
    static MapItemSavedData buildDungeon(int dx) {
        dungeon();
        MapItemSavedData map = new MapItemSavedData();
        // For i and j from 5 to 20, map pixel x + y*128 gets colour 30 in columns 5–20 and colour
        // 63 in columns 25–40, which makes two 16x16 room blocks side by side.
        for (int i = 5; i < 21; i++) for (int j = 5; j < 21; j++) {
            map.colors[i + j * 128] = 30;
            map.colors[i + 20 + j * 128] = 63;
        }
        // The first byte is 40 higher than in the entrance test (-62 against -102), which places
        // the player marker on the eastern block.
        map.addDecoration(new MapDecoration((byte) -62, (byte) -102, true));
        holdMapBesideMort(map, 1, 8 + dx);
        // orElseThrow fails the test if the shipped templates have no one-by-one room with id
        // pillar.
        DungeonRoom pillar = DungeonRoomData.rooms(RoomShape.ONE_BY_ONE).stream().filter(r -> r.id().equals("pillar")).findFirst().orElseThrow();
        // Maps block ids back to blocks; only stone and glowstone are listed, so any other id
        // gives null and throws at defaultBlockState.
        Map<Integer, Block> blocks = Map.of(DungeonRoomData.blockId(Blocks.STONE), Blocks.STONE, DungeonRoomData.blockId(Blocks.GLOWSTONE), Blocks.GLOWSTONE);
        // Each packed int holds the x offset in bits 24–31, y in 16–23, the z offset in 8–15 and
        // the block id in 0–7. For example, 0x03450201 sets block id 1 at x 27+dx, y 69, z -6.
        for (int packed : pillar.blocks()) {
            host.mc.level.setBlockAndUpdate(new BlockPos(24 + dx + (packed >> 24 & 0xFF), packed >> 16 & 0xFF, -8 + (packed >> 8 & 0xFF)),
                    blocks.get(packed & 0xFF).defaultBlockState());
        }
        // 15.5 blocks east of the pillar room's x origin 24+dx, at the same z 7.5 used for the
        // entrance test.
        host.mc.player.setPos(39.5 + dx, 69, 7.5);
        return map;
    }

    /** One level-render frame: the colours drawn and the labels. */
    static class Frame extends SubmitNodeCollector {
        final List<Integer> colors = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        /**
         * Building a Frame runs the END_MAIN listeners at once with the Frame as collector, so
         * both lists are full when the constructor returns; each new Frame is a new render pass.
         */
        Frame() {
            LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext(new PoseStack(), new LevelRenderState(), this));
        }

        public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
            // Custom geometry is really rendered, into a consumer that drops positions, UVs and
            // light and keeps each setColor argument in call order.
            renderer.render(poseStack.last(), new VertexConsumer() {
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }
                public VertexConsumer setColor(int argb) { colors.add(argb); return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setLight(int light) { return this; }
            });
        }

        /**
         * Keeps only the label's plain string; position, style and background are dropped.
         */
        public void submitText(PoseStack poseStack, float x, float y, Component text, int background) {
            texts.add(text.getString());
        }
    }

    /** The GUI fills one draw makes, as {x1, y1, colour}. */
    static List<int[]> fills(Consumer<GuiGraphicsExtractor> draw) {
        List<int[]> fills = new ArrayList<>();
        // Only fill is recorded, as {x1, y1, colour} with x2 and y2 dropped; other draw calls go
        // to the base class.
        draw.accept(new GuiGraphicsExtractor() {
            public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new int[]{x1, y1, color}); }
        });
        return fills;
    }

    @Test
    void mapScanIdentifiesTheRoomAndDrivesSecretsToastsDoorsAndHuds() throws Exception {
        MapItemSavedData map = buildDungeon(0);
        // Waits until the scan has a current snapshot with a matched room, not just a snapshot.
        until(() -> DungeonMapScanListener.getCurrent() != null && DungeonMapScanListener.getCurrent().room() != null);
        var snapshot = DungeonMapScanListener.getCurrent();
        assertEquals("Pillar", snapshot.label());
        // Secret positions are world coordinates; the chest at 44,69,12 is opened later to
        // complete its group.
        assertEquals("[SecretView[x=44, y=69, z=12, name=1 - Chest by the pillar, category=chest], "
                + "SecretView[x=29, y=70, z=-3, name=2 - Lever on the wall, category=lever]]", snapshot.secrets().toString());
        assertTrue(HudTestSupport.frame().contains("§bSecret: §f0§7/2"));
        // The map HUD must make at least one fill in 0xFF6B3A11.
        assertTrue(fills(g -> HudElementRegistry.render(g, null)).stream().anyMatch(f -> f[2] == 0xFF6B3A11));

        // 秘密点位: 箱子打开后它的分组完成, 不再画
        host.tick();
        Frame frame = new Frame();
        assertTrue(frame.colors.containsAll(List.of(0x73FFAA00, 0xFFFFAA00, 0xFF55FFFF)));
        assertTrue(frame.texts.stream().anyMatch(t -> t.startsWith("1 - Chest by the pillar ") && t.endsWith("m")));
        // The chest is placed on secret 1's position, with openness 1.
        ChestBlockEntity chestLid = new ChestBlockEntity(new BlockPos(44, 69, 12));
        chestLid.openness = 1;
        host.mc.level.setBlockEntity(chestLid);
        host.tick();
        frame = new Frame();
        assertFalse(frame.colors.contains(0xFFFFAA00));
        assertTrue(frame.colors.contains(0xFF55FFFF));

        // 地图上出现白色对勾: 房间已清理的提示
        map.colors[33 + 15 * 128] = 34;
        until(() -> HudTestSupport.frame().contains("当前房间已清理完毕!"));

        // 凋零门: 没有钥匙红色, 拿到钥匙绿色, 开门后又是红色, 血门开后不画
        map.colors[21 + 13 * 128] = 119;
        assertTrue(new Frame().colors.contains(0x66FF0000));
        host.input("chat RIGHT CLICK on a WITHER door to open it. This key can only be used to open 1 door!");
        assertTrue(new Frame().colors.contains(0x6600FF00));
        host.input("chat Steve opened a WITHER door!");
        assertTrue(new Frame().colors.contains(0x66FF0000));
        host.input("chat The BLOOD DOOR has been opened!");
        assertFalse(new Frame().colors.contains(0x66FF0000));

        // Leap界面: 替换Spirit Leap箱子, 画地图; 点地图上的玩家标记即Leap到他
        RemotePlayer steve = new RemotePlayer(host.mc.level, new GameProfile(STEVE, "Steve"));
        steve.setPos(44, 69, 0);
        host.mc.level.addEntity(steve);
        LeapOverlayScreen leap = openLeapMenu();
        // The first fill in 0xFF55FF55 is taken as Steve's marker, and the click lands one pixel
        // inside its top-left corner. The screen is rendered once with the mouse at that point
        // before the click.
        int[] marker = fills(g -> leap.extractRenderState(g, -1, -1, 0)).stream().filter(f -> f[2] == 0xFF55FF55).findFirst().orElseThrow();
        leap.extractRenderState(new GuiGraphicsExtractor(), marker[0] + 1, marker[1] + 1, 0);
        assertTrue(leap.mouseClicked(new MouseButtonEvent(marker[0] + 1, marker[1] + 1, 0), false));
        // Container 7 and slot 11 are the ones openLeapMenu sets up, so the click goes to Steve's
        // head.
        assertEquals(List.of("7 11 0 PICKUP"), host.mc.gameMode.sentInputs);
    }

    @Test
    void entranceIsIdentifiedFromItsTemplateAndDrawnOnTheMap() throws Exception {
        dungeon();
        MapItemSavedData map = new MapItemSavedData();
        // Only one room block, colour 30 in columns 5–20, and the marker on it.
        for (int i = 5; i < 21; i++) for (int j = 5; j < 21; j++) map.colors[i + j * 128] = 30;
        map.addDecoration(new MapDecoration((byte) -102, (byte) -102, true));
        holdMapBesideMort(map, 2, 8);
        // Here id 1 becomes stone and any other id glowstone, with the template corner at -8, -8,
        // in line with Mort at x 8.
        for (int packed : DungeonRoomData.roomsFor(DungeonRoomType.ENTRANCE).getFirst().blocks()) {
            host.mc.level.setBlockAndUpdate(new BlockPos(-8 + (packed >> 24 & 0xFF), packed >> 16 & 0xFF, -8 + (packed >> 8 & 0xFF)),
                    ((packed & 0xFF) == 1 ? Blocks.STONE : Blocks.GLOWSTONE).defaultBlockState());
        }
        host.mc.player.setPos(7.5, 69, 7.5);
        until(() -> DungeonMapScanListener.getCurrent() != null && DungeonMapScanListener.getCurrent().room() != null);
        assertEquals("entrance", DungeonMapScanListener.getCurrent().room().room().id());
        // 入口画成绿色: 地牢地图HUD和Leap界面都用它画
        assertTrue(fills(g -> HudElementRegistry.render(g, null)).stream().anyMatch(f -> f[2] == 0xFF007C00));
    }

    @Test
    void secretsHudAtNegativeX() throws Exception {
        // the pillar room at cell -104, the player on its east edge
        buildDungeon(-128);
        // Replaces the default -88.5 with -73.3, 30.7 east of the room origin, to test a negative,
        // non-integer x.
        host.mc.player.setPos(-73.3, 69, 7.5);
        until(() -> HudTestSupport.frame().contains("§bSecret: §f0§7/2"));
    }

    static ContainerScreen chest(ChestMenu menu, String title) {
        return new ContainerScreen(menu, host.mc.player.getInventory(), Component.literal(title));
    }

    static LeapOverlayScreen openLeapMenu() {
        // Cleared so that the asserts see only the clicks made through this menu.
        host.mc.gameMode.sentInputs.clear();
        ChestMenu menu = new ChestMenu(7, 3, host.mc.player.getInventory());
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(new GameProfile(STEVE, "Steve")));
        head.set(DataComponents.CUSTOM_NAME, Component.literal("Steve"));
        // Slot 11 holds a head with Steve's profile and name; the title "Spirit Leap" is what gets
        // the screen replaced.
        menu.slots.get(11).set(head);
        Screen screen = CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(chest(menu, "Spirit Leap"));
        host.mc.gui.setScreen(screen);
        // assertInstanceOf fails unless the replaced screen is now the current one.
        return assertInstanceOf(LeapOverlayScreen.class, host.mc.gui.screen());
    }

    @Test
    void leapButtonClicksTheHeadSendsTheMessageAndCloses() {
        // The tab line gives level, name and class; the class text Mage XXXVII decides the border
        // colour checked below.
        dungeon("§8[§r§a46§r§8] §r§bSteve §r§6♲ §r§f(§r§dMage XXXVII§r§f)");
        LeapOverlayScreen leap = openLeapMenu();
        // 按钮边框是职业的颜色
        assertTrue(fills(g -> leap.extractRenderState(g, -1, -1, 0)).stream().anyMatch(f -> f[2] == DungeonClass.MAGE.color()));
        // 没有地图时按钮在屏幕正中: 两列, 每个130x50
        assertTrue(leap.mouseClicked(new MouseButtonEvent((leap.width - 268) / 2 + 5, (leap.height - 50) / 2 + 5, 0), false));
        assertEquals(List.of("7 11 0 PICKUP"), host.mc.gameMode.sentInputs);
        assertEquals("/pc [SkyDiao] Leaped to Steve!", host.connection.sent.getLast());
        host.ticks(2);
        // Two ticks later the leap screen is closed.
        assertNull(host.mc.gui.screen());
        // 其他箱子不替换
        Screen other = chest(new ChestMenu(8, 3, host.mc.player.getInventory()), "Chest");
        // assertSame checks that another chest title returns the very same instance, not a copy.
        assertSame(other, CustomFabricEvents.REPLACE_SCREEN.invoker().replaceScreen(other));
    }

    static ItemStack item(String id, int count) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        // The base item is always a diamond; these tests tell items apart by the id string in
        // CUSTOM_DATA.
        ItemStack stack = new ItemStack(Items.DIAMOND, count);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    static List<String> gfs() {
        return host.connection.sent.stream().filter(line -> line.startsWith("/gfs")).toList();
    }

    @Test
    void autoGfsAsksForMissingItemsOneAtATime() throws Exception {
        // Turned off again at the end, so later tests on the shared host get no /gfs lines.
        HudTestSupport.config(gameDir, "dungeonautogfs", true);
        dungeon();
        // Eight Spirit Leaps are already held, so the first missing item is SUPERBOOM_TNT.
        host.mc.player.getInventory().setItem(3, item("SPIRIT_LEAP", 8));
        // 打开界面时暂停, 关掉后100 tick检查一次; 每次只要缺的第一种, 70 tick后再查
        host.mc.gui.setScreen(chest(new ChestMenu(8, 3, host.mc.player.getInventory()), "Chest"));
        host.tick();
        host.mc.gui.setScreen(null);
        // Cleared after the screen closes, so gfs() sees only requests made during the checks
        // below.
        host.connection.sent.clear();
        host.ticks(100);
        assertEquals(List.of("/gfs SUPERBOOM_TNT 20"), gfs());
        // Once 30 TNT are held, the next check 70 ticks later asks for the next missing item,
        // DUNGEON_DECOY.
        host.mc.player.getInventory().setItem(4, item("SUPERBOOM_TNT", 30));
        host.ticks(70);
        assertEquals(List.of("/gfs SUPERBOOM_TNT 20", "/gfs DUNGEON_DECOY 20"), gfs());
        HudTestSupport.config(gameDir, "dungeonautogfs", false);
    }

    @Test
    void serverMovingToSlotNineIsSwitchedBack() throws Exception {
        HudTestSupport.config(gameDir, "dungeonautoswitchbackitem", true);
        dungeon();
        host.mc.player.getInventory().setSelectedSlot(2);
        // The server sets the held slot to 8 while 2 is selected; after one tick the selection is
        // back at 2 with a chat notice.
        packet(new ClientboundSetHeldSlotPacket(8));
        host.mc.player.getInventory().setSelectedSlot(8);
        host.tick();
        assertEquals(2, host.mc.player.getInventory().getSelectedSlot());
        assertEquals("§a[助手] 已自动切换回原物品。", host.mc.gui.chatLines.getLast().getString());
    }

    @Test
    void scoreFollowsTabAndCallOutsGoToPartyOnce() {
        dungeon("Secrets Found: 100%", "Crypts: 5", "Completed Rooms: 10", "Team Deaths: 1");
        // 21 ticks let the listener read the tab lines; with these values the score is 249.
        host.ticks(21);
        assertEquals(249, DungeonScoreListener.getScore());
        assertTrue(HudTestSupport.frame().containsAll(List.of("§5249 §7(A)", "§eCrypts: §a5/5", "§cDeath: §f1")));
        host.connection.sent.clear();
        // Each bonus message is sent twice, yet the expected list has each call-out once.
        for (int i = 0; i < 2; i++) {
            packet(new ClientboundSystemChatPacket(Component.literal("A Prince falls. +1 Bonus Score"), false));
            packet(new ClientboundSystemChatPacket(Component.literal("A Bat has been slain. +1 Bonus Score"), false));
        }
        // A baby zombie with entity event byte 3 sends the mimic call-out.
        Zombie mimic = new Zombie();
        mimic.setBaby(true);
        host.mc.level.addEntity(mimic);
        packet(new ClientboundEntityEventPacket(mimic, (byte) 3));
        assertEquals(List.of("/pc Prince dead!", "/pc Bat dead!", "/pc Mimic dead!"), host.connection.sent);
        host.ticks(20);
        // Twenty ticks later the score is 251, two above 249.
        assertEquals(251, DungeonScoreListener.getScore());
    }

    @Test
    void f7TerminalsAndTargetBlocks() {
        dungeon();
        ArmorStand terminal = new ArmorStand();
        terminal.setCustomName(Component.literal("Inactive Terminal"));
        host.mc.level.addEntity(terminal);
        assertTrue(new Frame().colors.contains(0xFFFF00FF));

        // With the player at 63.5,127,35.5, an emerald block at 64,126,50 and a stone update at
        // 66,128,50, the frame must contain green, red and white.
        host.mc.player.setPos(63.5, 127, 35.5);
        host.mc.level.setBlockAndUpdate(new BlockPos(64, 126, 50), Blocks.EMERALD_BLOCK.defaultBlockState());
        packet(new ClientboundBlockUpdatePacket(new BlockPos(66, 128, 50), Blocks.STONE.defaultBlockState()));
        List<Integer> colors = new Frame().colors;
        assertTrue(colors.containsAll(List.of(0xFF00FF00, 0xFFFF0000, 0xFFFFFFFF)));
        // One frame rendered away at the origin, then one back at the device, with red gone.
        host.mc.player.setPos(0, 127, 0);
        new Frame();
        host.mc.player.setPos(63.5, 127, 35.5);
        assertFalse(new Frame().colors.contains(0xFFFF0000), "leaving the device clears the marks");
    }

    @Test
    void rewardChestShowsProfitAfterTheOpenCost() throws Exception {
        // Waits until the bazaar prices from the local server are loaded.
        until(PriceDataManager::isBazaarReady);
        dungeon();
        ChestMenu menu = new ChestMenu(9, 6, host.mc.player.getInventory());
        ItemStack open = new ItemStack(Items.PAPER);
        open.set(DataComponents.CUSTOM_NAME, Component.literal("Open Reward Chest"));
        open.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§6250,000 Coins"))));
        // Slot 31 is the open button with a cost of 250,000 in its lore; slot 50 gets plain paper,
        // and slot 11 the priced item.
        menu.slots.get(31).set(open);
        menu.slots.get(50).set(new ItemStack(Items.PAPER));
        menu.slots.get(11).set(item("RECOMBOBULATOR_3000", 1));
        ContainerScreen screen = chest(menu, "Gold Chest");
        host.mc.gui.setScreen(screen);
        host.tick();
        List<String> texts = new ArrayList<>();
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, new GuiGraphicsExtractor() {
            public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); }
        }, 0, 0, 0);
        // 6,000,000 bestBid minus the 250,000 open cost gives 5,750,000; the weightedBuyPrice
        // would have given 6,750,000.
        assertEquals(List.of(" +5,750,000 Coins"), texts);
    }
}
