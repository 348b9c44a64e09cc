/*
 * Renders level frames by firing the END_MAIN level render event into a recording collector, then
 * checks world overlays: blaze and slayer boxes, enderman beacons and skulls, the block overlay,
 * the etherwarp preview, rift auto-dig and the waypoint system. The waypoint checks cover the file
 * watcher, sidebar conditions, route advancing, temporary waypoints and the settings screens. Each
 * test sets its island with newLevel, spawns entities or places blocks in the shared host, and
 * asserts on recorded vertex colours, rough x positions and label texts. Options switched on or
 * off through the config file are set back at the end of the test that changed them.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonArray;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.ExampleHost;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.WaypointListener.Waypoint;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.screen.WaypointSettingsScreen;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;

class WorldRenderTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    static Path folder;
    /**
     * Entity ids keep counting across tests and are never reset, so each spawned entity gets a new
     * id.
     */
    static int nextId = 1;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
        // The waypoint folder is read after the host has started.
        folder = WaypointListener.waypointFolder.toPath();
    }

    /** One level-render frame as the host fires it (camera at 0,0,0): vertices as {type, x, colour}, and labels. */
    static class Frame extends SubmitNodeCollector {
        final List<Object[]> vertices = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        Frame() {
            // Firing the event in the constructor means each new Frame is one rendered frame, with
            // this object collecting its output.
            LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext(new PoseStack(), new LevelRenderState(), this));
        }

        boolean has(CustomRenderPipeline pipeline, int argb) {
            // Matches the render type by identity and the colour exactly, so an alpha difference
            // such as 0x66FFFFFF versus 0xFFFFFFFF counts as a different colour.
            return vertices.stream().anyMatch(v -> v[0] == pipeline.getRenderType() && (int) v[2] == argb);
        }

        boolean hasNearX(int argb, double x) {
            // Ignores the pipeline and allows 1 block of slack, so a box over block x = 2 with
            // vertices at 2 and 3 matches x = 2.5.
            return vertices.stream().anyMatch(v -> (int) v[2] == argb && Math.abs((float) v[1] - x) <= 1);
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
            // Keeps the x from addVertex and records a vertex only when setColor follows; y, z, UV
            // and light are dropped.
            renderer.render(poseStack.last(), new VertexConsumer() {
                float x;

                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    this.x = x;
                    return this;
                }

                public VertexConsumer setColor(int argb) {
                    vertices.add(new Object[]{type, x, argb});
                    return this;
                }

                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                public VertexConsumer setLight(int light) {
                    return this;
                }
            });
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, Component text, int background) {
            // Only the label text is kept, not its position or background.
            texts.add(text.getString());
        }
    }

    static void newLevel(String mode) {
        // A new level drops earlier blocks and entities; the locraw line then sets the island.
        host.changeLevel(new ClientLevel());
        host.input("chat {\"server\":\"mini1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"" + mode + "\"}");
    }

    static void option(String name, boolean value) throws Exception {
        Path file = gameDir.resolve("config/skydiao/config.json");
        // Replaces the opposite literal, so a key already holding the value is left as is; this
        // depends on the "name": value spacing in the saved file.
        Files.writeString(file, Files.readString(file).replace("\"" + name + "\": " + !value, "\"" + name + "\": " + value));
        ConfigManager.load();
    }

    static <T extends Entity> T spawn(T entity, double x, double y, String name) {
        entity.setId(nextId++);
        // Every spawned entity sits at z = 0, so x alone tells them apart.
        entity.setPos(x, y, 0);
        if (name != null) entity.setCustomName(Component.literal(name));
        host.mc.level.addEntity(entity);
        return entity;
    }

    static void place(int x, int y, int z, Block block) {
        host.mc.level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    static void hold(String skyblockId) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", skyblockId);
        // The item is put in slot 0 before its custom data is set on the main-hand stack, so the
        // held item is taken to be slot 0.
        host.mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        host.mc.player.getMainHandItem().set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Test
    void blazePillarAndShieldOnCrimsonIsleOnly() {
        newLevel("crimson_isle");
        // A timer-and-hits stand, a blaze and a demon nameplate with the ASHEN attunement above
        // the blaze.
        spawn(new ArmorStand(), 3, 0, "§e5s §c8 hits");
        spawn(new Blaze(), -4, 0, null);
        spawn(new ArmorStand(), -4, 2, "§6ASHEN ♨8 §cInferno Demonlord §a5M❤");
        host.tick();
        Frame frame = new Frame();
        // One overlay is red in both line and fill pipelines; the grey one has only an outline.
        assertTrue(frame.has(THROUGH_WALLS_LINE, 0xFFFF0000) && frame.has(THROUGH_WALLS_FILL, 0xFFFF0000));
        assertTrue(frame.has(THROUGH_WALLS_LINE, 0xFF808080) && !frame.has(THROUGH_WALLS_FILL, 0xFF808080));
        host.mc.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        // Once the held item's lore names the Ashen attunement, the grey overlay is filled too.
        host.mc.player.getMainHandItem().set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§7Attuned: §8Ashen"))));
        assertTrue(new Frame().has(THROUGH_WALLS_FILL, 0xFF808080));
        newLevel("hub");
        // On the hub none of these overlays are drawn.
        assertTrue(new Frame().vertices.isEmpty());
    }

    @Test
    void slayerBossBoxesFollowTheirOption() throws Exception {
        newLevel("combat_1");
        // A miniboss at x = 5 and a boss at x = -5, each a monster with nameplate stands above it.
        spawn(new Monster(), 5, 0, null);
        spawn(new ArmorStand(), 5, 2, "Revenant Sycophant 24k❤");
        spawn(new ArmorStand(), 5, 2.3, "SLAYER MINIBOSS");
        spawn(new Monster(), -5, 0, null);
        spawn(new ArmorStand(), -5, 2, "☠ Revenant Horror 500❤");
        spawn(new ArmorStand(), -5, 2.3, "SLAYER BOSS");
        host.tick();
        Frame frame = new Frame();
        // Slayer boxes use the pipelines that do not show through walls: one colour with line and
        // fill, another with an outline.
        assertTrue(frame.has(NO_THROUGH_WALLS_LINE, 0xFFFF661A) && frame.has(NO_THROUGH_WALLS_FILL, 0xFFFF661A));
        assertTrue(frame.has(NO_THROUGH_WALLS_LINE, 0xFF661AFF));
        option("slayerBossESP", false);
        assertTrue(new Frame().vertices.isEmpty());
        option("slayerBossESP", true);
    }

    @Test
    void endermanBeaconsFromPacketsAndEyeSkull() {
        newLevel("combat_3");
        place(2, 0, 6, Blocks.BEACON);
        place(-3, 0, 6, Blocks.BEACON);
        place(-6, 0, 6, Blocks.BEACON);
        var beacon = Blocks.BEACON.defaultBlockState();
        // One beacon arrives as a single block update packet.
        CustomFabricEvents.CLIENT_PACKET_EVENT.invoker().onPacket(new ClientboundBlockUpdatePacket(new BlockPos(2, 0, 6), beacon), null, null);
        // one section update moves one position through both beacons
        CustomFabricEvents.CLIENT_PACKET_EVENT.invoker().onPacket(new ClientboundSectionBlocksUpdatePacket(Map.of(new BlockPos(-3, 0, 6), beacon, new BlockPos(-6, 0, 6), beacon)), null, null);
        host.tick();
        // Each of the three beacons is boxed in green near its block centre, x + 0.5.
        assertTrue(new Frame().hasNearX(0xFF00FF00, 2.5) && new Frame().hasNearX(0xFF00FF00, -2.5) && new Frame().hasNearX(0xFF00FF00, -5.5));
        place(2, 0, 6, Blocks.AIR);
        // An extra frame is rendered first, so the check only holds from the frame after the block
        // became air.
        new Frame();
        assertFalse(new Frame().hasNearX(0xFF00FF00, 2.5));

        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(new GameProfile(UUID.randomUUID(), "", new PropertyMap(ImmutableMultimap.of("textures",
                new Property("textures", "eyJ0aW1lc3RhbXAiOjE1MzQ5NjM0MzU5NjIsInByb2ZpbGVJZCI6ImQzNGFhMmI4MzFkYTRkMjY5NjU1ZTMzYzE0M2YwOTZjIiwicHJvZmlsZU5hbWUiOiJFbmRlckRyYWdvbiIsInNpZ25hdHVyZVJlcXVpcmVkIjp0cnVlLCJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWIwNzU5NGUyZGYyNzM5MjFhNzdjMTAxZDBiZmRmYTExMTVhYmVkNWI5YjIwMjllYjQ5NmNlYmE5YmRiYjRiMyJ9fX0="))))));
        // An armor stand wearing a head with a texture property gets a through-walls outline in
        // 0xFF6600FF.
        spawn(new ArmorStand(), 8, 0, null).setItemSlot(EquipmentSlot.HEAD, head);
        assertTrue(new Frame().has(THROUGH_WALLS_LINE, 0xFF6600FF));
    }

    @Test
    void blockOverlayButNotInAdventure() throws Exception {
        newLevel("hub");
        option("blockOverlay", true);
        place(0, 0, 3, Blocks.STONE);
        // Points the crosshair at the stone block.
        host.mc.hitResult = new BlockHitResult(Vec3.ZERO, new BlockPos(0, 0, 3), false);
        Frame frame = new Frame();
        // A white outline plus a fill at 0x66 alpha.
        assertTrue(frame.has(NO_THROUGH_WALLS_LINE, 0xFFFFFFFF) && frame.has(NO_THROUGH_WALLS_FILL, 0x66FFFFFF));
        host.mc.gameMode.setLocalMode(GameType.ADVENTURE);
        // In adventure mode nothing is drawn.
        assertTrue(new Frame().vertices.isEmpty());
        // Game mode and option are set back for the other tests.
        host.mc.gameMode.setLocalMode(GameType.SURVIVAL);
        option("blockOverlay", false);
    }

    @Test
    void etherwarpPreviewColour() {
        newLevel("hub");
        hold("ASPECT_OF_THE_END");
        place(0, 1, 5, Blocks.STONE);
        // Holding the item without sneaking shows no preview.
        assertTrue(new Frame().vertices.isEmpty());
        host.mc.player.setShiftKeyDown(true);
        // Sneaking shows a green preview on the target block at y 1.
        assertTrue(new Frame().has(NO_THROUGH_WALLS_LINE, 0xFF00FF00));
        // With stone two blocks above the target, the preview turns red.
        place(0, 3, 5, Blocks.STONE);
        assertTrue(new Frame().has(NO_THROUGH_WALLS_LINE, 0xFFFF0000));
    }

    @Test
    void riftAutoDigClicksWithCooldown() throws Exception {
        newLevel("rift");
        option("riftAutoDigMushroom", true);
        hold("FARMING_WAND");
        place(0, 0, 2, Blocks.RED_MUSHROOM);
        host.mc.hitResult = new BlockHitResult(Vec3.ZERO, new BlockPos(0, 0, 2), false);
        // One tick on a targeted red mushroom with the wand queues an attack click and a chat
        // note.
        host.tick();
        assertTrue(host.mc.options.keyAttack.consumeClick());
        assertTrue(host.mc.gui.chatLines.getLast().getString().contains("云鹤自动帮你进行了点击"));
        // The next tick queues no click, so clicks wait out a cooldown.
        host.tick();
        assertFalse(host.mc.options.keyAttack.consumeClick());
        option("riftAutoDigMushroom", false);
    }

    static Waypoint waypoint(int id, String title, int x, String condition) {
        // Builds an enabled waypoint at (x, 0, 0) in red with the given title and condition; the
        // other arguments are the same for every test waypoint.
        return new Waypoint(id, true, true, title, new BlockPos(x, 0, 0), Color.RED, condition, true, true, true, false, 0L);
    }

    /**
     * Shows a SKYBLOCK sidebar with a single entry whose team prefix carries the given line, so
     * the sidebar reads as that text.
     */
    static void sidebar(String line) {
        var scoreboard = host.mc.level.getScoreboard();
        Objective objective = new Objective("sidebar", Component.literal("SKYBLOCK"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        scoreboard.setScore(objective, "§0", 1);
        PlayerTeam team = new PlayerTeam("line");
        team.setPlayerPrefix(Component.literal(line));
        scoreboard.addPlayerToTeam("§0", team);
    }

    @Test
    void routeFileWatchedFilteredAndAdvanced() throws Exception {
        newLevel("hub");
        sidebar(" §7⏣ §bThe Hub");
        JsonArray route = new JsonArray();
        // The condition lists alternatives split by |; both waypoints match The Hub.
        route.add(waypoint(1, "A", 10, "Crimson|Hub").toJson());
        route.add(waypoint(2, "B", 20, "Hub").toJson());
        Files.writeString(folder.resolve("route.json"), route.toString());
        // The watcher picks up the file in the background, so this renders frames for up to 100 ×
        // 50 ms = 5 s until label A appears.
        for (int i = 0; i < 100 && !new Frame().texts.contains("A"); i++) Thread.sleep(50);
        Frame frame = new Frame();
        assertTrue(frame.texts.containsAll(List.of("A", "B")));
        // The current target A is green and the next one, B, is yellow.
        assertTrue(frame.hasNearX(0xFF00FF00, 10) && frame.hasNearX(0xFFFFFF00, 20));
        host.mc.player.setPos(10, 0, 1);
        // Standing at A, one frame advances the route, and from the next frame B is green.
        new Frame();
        assertTrue(new Frame().hasNearX(0xFF00FF00, 20));
        sidebar(" ⏣ Village");
        // Village matches neither Crimson nor Hub, so A is hidden.
        assertFalse(new Frame().texts.contains("A"));
    }

    @Test
    void tempWaypointsExpireAndLeaveOnLevelChange() throws Exception {
        newLevel("hub");
        AbstractListener.waypointListener.addTempWaypoint("T", new BlockPos(1, 0, 1), Color.GREEN, true);
        // E is added with a lifetime argument of 1, which has passed after the 5 ms sleep; T has
        // none.
        AbstractListener.waypointListener.addTempWaypoint("E", new BlockPos(2, 0, 2), Color.GREEN, true, 1);
        assertTrue(new Frame().texts.containsAll(List.of("T", "E")));
        Thread.sleep(5);
        // As with the beacons, the expiry shows from the frame after this one.
        new Frame();
        assertFalse(new Frame().texts.contains("E"));
        // the same waypoint added again gets its own time
        AbstractListener.waypointListener.addTempWaypoint("E", new BlockPos(2, 0, 2), Color.GREEN, true, 1);
        assertTrue(new Frame().texts.contains("E"));
        // A level change removes temporary waypoints.
        newLevel("hub");
        assertFalse(new Frame().texts.contains("T"));
    }

    @Test
    void watcherMergesWhileFramesRender() throws Exception {
        newLevel("hub");
        // the watcher thread merges new files while the render thread advances the cursors
        Thread watcher = new Thread(() -> {
            // 5000 add, merge and remove cycles run against frames rendered on this thread; the
            // test passes if no exception is thrown.
            for (int i = 0; i < 5000; i++) {
                WaypointListener.configFileToWaypointMap.put("race" + i + ".json", List.of(waypoint(i, "R", 1000, "nowhere")));
                AbstractListener.waypointListener.mergeFromConfig();
                WaypointListener.configFileToWaypointMap.remove("race" + i + ".json");
            }
        });
        watcher.start();
        try {
            while (watcher.isAlive()) new Frame();
        } finally {
            // After the watcher ends, a final merge rebuilds from the current map and a new level
            // resets the state for later tests.
            watcher.join();
            AbstractListener.waypointListener.mergeFromConfig();
            newLevel("hub");
        }
    }

    static void press(String label) {
        // Clicks the first widget whose message is exactly the label, and throws when none is on
        // the current screen.
        host.mc.gui.screen().children().stream().filter(w -> w instanceof AbstractWidget a && a.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow().onClick(null, false);
    }

    static List<EditBox> boxes() {
        // Edit boxes in the order the screen lists its children.
        return host.mc.gui.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    @Test
    void settingsScreenManagesConfigFiles() throws Exception {
        host.input("/skydiao waypoint");
        // The command opens the settings screen only after a tick.
        host.tick();
        assertTrue(host.mc.gui.screen() instanceof WaypointSettingsScreen);
        press("新建配置");
        boxes().getFirst().setValue("farm");
        // Saving a new config named farm creates farm.json in the waypoint folder.
        press("保存");
        assertTrue(Files.exists(folder.resolve("farm.json")));
        press("重命名");
        boxes().getFirst().setValue("mine");
        press("保存");
        // Renaming moves the file, so only mine.json is left.
        assertTrue(Files.exists(folder.resolve("mine.json")) && !Files.exists(folder.resolve("farm.json")));
        press("删除配置");
        // Deleting asks for confirmation first, answered with Yes.
        press("Yes");
        assertFalse(Files.exists(folder.resolve("mine.json")));
        Files.writeString(folder.resolve("outside.json"), "[]");
        // A file written outside the screen is loaded on refresh.
        press("刷新");
        assertTrue(WaypointListener.configFileToWaypointMap.containsKey("outside.json"));
        press("打开路径点文件夹");
        // The host records opened URIs, and the last one must be the folder.
        assertEquals(folder.toUri(), Blaze3D.openedUris.getLast());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void selectFirstWaypoint() {
        // The waypoint list is taken to be the screen's second child.
        ObjectSelectionList list = (ObjectSelectionList) host.mc.gui.screen().children().get(1);
        list.setSelected((ObjectSelectionList.Entry) list.children().getFirst());
    }

    @Test
    void editorAddsTogglesAndDeletes() throws Exception {
        newLevel("hub");
        host.mc.gui.setScreen(new WaypointSettingsScreen());
        press("添加路径点");
        // Sets the title in the first box and 7 in the third before saving to _default.json.
        boxes().get(0).setValue("Home");
        boxes().get(2).setValue("7");
        press("保存");
        Path file = folder.resolve("_default.json");
        assertTrue(Files.readString(file).contains("\"displayTitle\":\"Home\""));
        assertTrue(new Frame().texts.contains("Home"));
        selectFirstWaypoint();
        // Toggling the selected waypoint hides its label.
        press("启用/禁用");
        assertFalse(new Frame().texts.contains("Home"));
        // The toggle-all button shows it again.
        press("禁用/启用所有");
        assertTrue(new Frame().texts.contains("Home"));
        selectFirstWaypoint();
        press("删除路径点");
        press("Yes");
        // Deleting the only waypoint leaves an empty JSON array in the file.
        assertEquals("[]", Files.readString(file));
    }

    @Test
    void editorsKeepWidgetsAndEditsOnResize() {
        // For both editors, a resize must keep the widget count and the text typed into the last
        // box.
        for (String opener : List.of("新建配置", "添加路径点")) {
            host.mc.gui.setScreen(new WaypointSettingsScreen());
            press(opener);
            int widgets = host.mc.gui.screen().children().size();
            boxes().getLast().setValue("Kept");
            host.mc.gui.screen().resize(host.mc, 500, 300);
            assertEquals(widgets, host.mc.gui.screen().children().size());
            assertEquals("Kept", boxes().getLast().getValue());
            press("取消");
        }
    }
}
