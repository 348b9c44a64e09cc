/*
 * Tests the dungeon puzzle solvers end to end on one shared example host. enter() loads a fresh
 * level, fakes the dungeon map, builds the named room's template and waits until
 * DungeonMapScanListener reports that room. Each test then places blocks, spawns entities or types
 * chat, ticks the host, and reads back what the solvers drew by firing the end-of-main render
 * event through frame(). Room-relative positions pass through at() and spawn(), which add 24 to x
 * and subtract 8 from z and leave y alone. The tests share the host, the static entity id counter
 * and the config file, and each one builds its rooms through enter() so the previous level's state
 * is dropped.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.dungeon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.DataServer;
import host.ExampleHost;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.hud.HudTestSupport;
import pers.XiaoShadiao.skydiao.mixin.client.MixinIngameClick;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoom;
import pers.XiaoShadiao.skydiao.utils.dungeon.DungeonRoomData;
import pers.XiaoShadiao.skydiao.utils.dungeon.RoomShape;

/** Each puzzle room is built from its shipped template east of the entrance (room corner 24,-8), found by the map scan. */
class PuzzleSolverTest {
    /**
     * Game directory of the shared host; HudTestSupport.config edits the config file inside it.
     */
    @TempDir
    static Path gameDir;
    @TempDir
    static Path serverDir;
    static ExampleHost host;
    /**
     * Entity ids start at 100 and only grow, so each spawned entity gets its own id; the
     * tic-tac-toe test also uses the current value as a map id.
     */
    static int nextId = 100;
    /**
     * ARGB colours with full alpha, compared exactly against the colour each captured vertex was
     * given.
     */
    static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, WHITE = 0xFFFFFFFF;

    @BeforeAll
    static void start() throws Exception {
        // The data server serves this souls file; the trivia test asks about The Park, and its
        // expected answer of 11 is the Park count written here.
        Path souls = serverDir.resolve("sitesources/assets/skyblock/fairy_souls.json");
        Files.createDirectories(souls.getParent());
        Files.writeString(souls, "\uFEFF{\"Hub\": 80, \"Park\": 11}");
        // Port 0 lets the data server pick a free port; its base URL goes into a system property
        // before ExampleHost.start, so it is already set while the host starts up.
        System.setProperty("skydiao.fairySoulsHost", DataServer.start(serverDir, 0).baseUrl());
        host = ExampleHost.start(gameDir);
    }

    /**
     * One captured vertex: its position and the ARGB colour set on it.
     */
    record V(float x, float y, float z, int color) {}

    /**
     * Fires END_MAIN once with a collector whose custom geometry is rendered into a recording
     * VertexConsumer, and returns every coloured vertex in emission order; an empty list means
     * nothing was drawn.
     */
    static List<V> frame() {
        List<V> out = new ArrayList<>();
        LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext(new PoseStack(), new LevelRenderState(), new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
                renderer.render(poseStack.last(), new VertexConsumer() {
                    float x, y, z;
                    // addVertex only remembers the position and setColor records it, so a vertex
                    // counts only when a colour follows it, and it takes the last position given.
                    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { this.x = x; this.y = y; this.z = z; return this; }
                    public VertexConsumer setColor(int argb) { out.add(new V(x, y, z, argb)); return this; }
                    public VertexConsumer setUv(float u, float v) { return this; }
                    public VertexConsumer setLight(int light) { return this; }
                });
            }
        }));
        return out;
    }

    /** A vertex of this colour inside room block (x, y, z). */
    static boolean drawn(int x, int y, int z, int color) {
        BlockPos p = at(x, y, z);
        return frame().stream().anyMatch(v -> v.color == color && v.x >= p.getX() && v.x <= p.getX() + 1
                && v.y >= y && v.y <= y + 1 && v.z >= p.getZ() && v.z <= p.getZ() + 1);
    }

    /**
     * Room to world: at(8, 72, 15) is world (32, 72, 7).
     */
    static BlockPos at(int x, int y, int z) {
        return new BlockPos(24 + x, y, -8 + z);
    }

    static void place(int x, int y, int z, Block block) {
        host.mc.level.setBlockAndUpdate(at(x, y, z), block.defaultBlockState());
    }

    /**
     * Uses the same shift as at() but keeps fractions, so x 15.5 is the centre of room column 15;
     * a null name leaves the entity unnamed.
     */
    static <T extends Entity> T spawn(T entity, double x, double y, double z, String name) {
        entity.setId(nextId++);
        entity.setPos(24 + x, y, -8 + z);
        if (name != null) entity.setCustomName(Component.literal(name));
        host.mc.level.addEntity(entity);
        return entity;
    }

    /**
     * Ticks the host up to 600 times with a 5 ms pause and stops early once the condition holds;
     * the final assertion is what fails the test if it never does.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            host.tick();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new dungeon level: entrance on the map at 5,5, the puzzle room at 25,5, the player in the room. */
    static void enter(String id) throws Exception {
        // A fresh ClientLevel drops the previous room's blocks, entities and map data before the
        // new room is built.
        host.changeLevel(new ClientLevel());
        HudTestSupport.locraw(host, "dungeon");
        MapItemSavedData map = new MapItemSavedData();
        // Map colours are a 128-wide row-major array, index = column + row * 128, so two 16 x 16
        // squares are filled, at columns 5–20 and 25–40 over rows 5–20; for example column 5, row
        // 5 is index 645.
        for (int i = 0; i < 16; i++) for (int j = 5; j < 21; j++) {
            map.colors[5 + i + j * 128] = 30;
            map.colors[25 + i + j * 128] = 66;
        }
        map.addDecoration(new MapDecoration((byte) -62, (byte) -102, true));
        host.mc.level.setMapData(new MapId(1), map);
        // The map sits in hotbar slot 8 as a paper stack whose MAP_ID points at the data stored
        // just above.
        ItemStack mapItem = new ItemStack(Items.PAPER);
        mapItem.set(DataComponents.MAP_ID, new MapId(1));
        host.mc.player.getInventory().setItem(8, mapItem);
        // Mort stands at room x -16, which is world x 8, sixteen blocks west of the room corner.
        spawn(new Entity(), -16, 69, 0, "Mort");
        DungeonRoom room = DungeonRoomData.rooms(RoomShape.PUZZLE).stream().filter(r -> r.id().equals(id)).findFirst().orElseThrow();
        // Each packed int holds x in bits 24–31, y in 16–23 and z in 8–15, and the low byte picks
        // stone when it is 1 and glowstone otherwise; for example 0x0F461A01 places stone at room
        // (15, 70, 26).
        for (int packed : room.blocks()) place(packed >> 24 & 0xFF, packed >> 16 & 0xFF, packed >> 8 & 0xFF, (packed & 0xFF) == 1 ? Blocks.STONE : Blocks.GLOWSTONE);
        // World (39.5, 7.5) is room (15.5, 15.5).
        host.mc.player.setPos(39.5, 69, 7.5);
        // Waits until the scan has both a current state and a matched room; the assertion after it
        // checks the match is the requested template.
        until(() -> DungeonMapScanListener.getCurrent() != null && DungeonMapScanListener.getCurrent().room() != null);
        assertEquals(id, DungeonMapScanListener.getCurrent().room().room().id());
        // the scan runs on its own thread: one more tick hands its room to the solvers
        host.tick();
    }

    /**
     * Creates a blank map under the given id with a single pixel set to 18 and returns a paper
     * stack pointing at it; the pixel index uses the column + row * 128 layout.
     */
    static ItemStack mapShowing(int id, int pixel) {
        MapItemSavedData data = new MapItemSavedData();
        data.colors[pixel] = 18;
        host.mc.level.setMapData(new MapId(id), data);
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.MAP_ID, new MapId(id));
        return stack;
    }

    /**
     * Aims the crosshair at the room block, then calls the mixin's private right-click handler by
     * reflection with a cancellable CallbackInfo, so the click reaches the solver without the
     * game's own use-item path.
     */
    static void rightClick(int x, int y, int z) throws Exception {
        host.mc.hitResult = new BlockHitResult(Vec3.ZERO, at(x, y, z), false);
        var handler = MixinIngameClick.class.getDeclaredMethod("skydiao$onRightClick", CallbackInfo.class);
        handler.setAccessible(true);
        handler.invoke(new MixinIngameClick(), new CallbackInfo("startUseItem", true));
    }

    @Test
    void ticTacToeBlocksTheLineAndTheDispatcherFollowsOptionAndLevel() throws Exception {
        enter("tic-tac-toe");
        // X top left and top middle, O in the middle: O must block top right
        int[][] marks = {{72, 17, 64 + 64 * 128}, {72, 16, 64 + 64 * 128}, {71, 16, 10}};
        // Each mark is {y, room z, map pixel}, and the frames hang at room x 8.5. Each frame gets
        // its own map id, because spawn() has already advanced nextId when mapShowing reads it.
        // Pixel 64 + 64 * 128 is the map's centre and pixel 10 lies in its top row.
        for (int[] mark : marks) spawn(new ItemFrame(), 8.5, mark[0], mark[1] + 0.5, null).setItem(mapShowing(nextId, mark[2]));
        host.tick();
        // Top right is y 72, z 15; the empty middle-left cell at y 71, z 17 must stay unmarked.
        assertTrue(drawn(8, 72, 15, GREEN));
        assertFalse(drawn(8, 71, 17, GREEN));

        // Turning the option off clears the drawing on the next tick, and turning it back on
        // restores it without re-entering the room.
        HudTestSupport.config(gameDir, "dungeonPuzzleHelper", false);
        host.tick();
        assertTrue(frame().isEmpty());
        HudTestSupport.config(gameDir, "dungeonPuzzleHelper", true);
        host.tick();
        assertTrue(drawn(8, 72, 15, GREEN));
        // Leaving the level clears the hint with no further tick.
        host.changeLevel(new ClientLevel());
        assertTrue(frame().isEmpty());
    }

    @Test
    void waterboardPicksTheGateLeversThenTheWaterLever() throws Exception {
        enter("water-board-room");
        // A gold gate under the source turns the water away from the one closed door (x 15).
        place(15, 70, 26, Blocks.GOLD_BLOCK);
        place(7, 65, 26, Blocks.TERRACOTTA);
        place(15, 59, 26, Blocks.COAL_BLOCK);
        host.tick();
        // The chat hint says to pull the gold block's lever and then release the water; it is
        // compared verbatim, colour code included.
        assertEquals("§a[助手] 水板: 拉动 金块 的拉杆, 然后放水", host.mc.gui.chatLines.getLast().getString());
        assertTrue(drawn(10, 61, 20, GREEN));
        assertFalse(drawn(12, 61, 20, GREEN));
        // Right-clicking the highlighted gate lever moves the solver on: its green mark goes and
        // the water lever at (15, 61, 18) is shown in 0xFF0080FF; clicking that lever ends all
        // hints.
        rightClick(10, 61, 20);
        assertFalse(drawn(10, 61, 20, GREEN));
        assertTrue(drawn(15, 61, 18, 0xFF0080FF));
        rightClick(15, 61, 18);
        assertTrue(frame().isEmpty());
    }

    @Test
    void boardsGiveThePaths() throws Exception {
        enter("ice-fill");
        // Ice covers the 3 x 3 square at room x 14–16, z 22–24 except two diagonal corners,
        // because x != z || x == 1 drops only (0,0) and (2,2); the path is drawn one block above,
        // at y 71.
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) if (x != z || x == 1) place(14 + x, 70, 22 + z, Blocks.ICE);
        host.tick();
        // The only walk: (1,2) (0,2) (0,1) (1,1) (2,1) (2,0) (1,0)
        assertTrue(drawn(14, 71, 24, 0xFF00FFFF) && drawn(16, 71, 22, 0xFF00FFFF));

        // enter() swaps the level again, so each board below starts from an empty world.
        enter("ice-silverfish-room");
        place(16, 67, 19, Blocks.PACKED_ICE);
        place(17, 67, 24, Blocks.PACKED_ICE);
        spawn(new Silverfish(), 16.5, 67, 14.5, null);
        host.tick();
        // right, up, then left up to the block beside the exit
        assertTrue(drawn(7, 67, 14, RED) && drawn(7, 67, 24, RED) && drawn(16, 67, 24, RED));

        enter("boxes-room");
        place(15, 65, 23, Blocks.STONE_BUTTON);
        // a board without a button is solved again every tenth tick
        host.ticks(10);
        // Both marks are checked only after ticks(10), the period of the re-solve.
        assertTrue(drawn(15, 64, 6, 0xFFFF8000) && drawn(15, 65, 23, RED));
    }

    @Test
    void entitiesGiveBeamsAndBlazes() throws Exception {
        enter("creeper-beams");
        spawn(new Creeper(), 15.5, 70, 15.5, null);
        // Two lantern pairs sit on opposite sides of the creeper, one along x and one along z, and
        // a third pair at y 75 has a line that misses the creeper, so it gets no beam.
        for (int[] p : new int[][]{{5, 71, 15}, {25, 71, 15}, {15, 71, 5}, {15, 71, 25}, {5, 75, 5}, {25, 75, 10}}) place(p[0], p[1], p[2], Blocks.SEA_LANTERN);
        host.tick();
        // the game walks x first, then y, then z: the beam along z is found first
        assertTrue(drawn(15, 71, 5, RED) && drawn(15, 71, 25, RED) && drawn(5, 71, 15, GREEN) && drawn(25, 71, 15, GREEN));
        assertFalse(drawn(5, 75, 5, RED) || drawn(5, 75, 5, GREEN));
        // Replacing one lantern with prismarine removes that pair's beam on the next tick.
        place(5, 71, 15, Blocks.PRISMARINE);
        host.tick();
        assertFalse(drawn(25, 71, 15, GREEN));

        enter("blaze-room-1-high");
        // Each blaze has an armor stand one block above carrying its health tag; in this high room
        // the full-health blaze is expected as the green target and the other as white.
        spawn(new Blaze(), 12.5, 65, 12.5, null);
        spawn(new ArmorStand(), 12.5, 66, 12.5, "§c[Lv15] Blaze §a300/300❤");
        spawn(new Blaze(), 18.5, 65, 18.5, null);
        spawn(new ArmorStand(), 18.5, 66, 18.5, "§c[Lv15] Blaze §a100/300❤");
        host.ticks(2);
        assertTrue(drawn(12, 65, 12, GREEN) && drawn(18, 65, 18, WHITE));

        // 低处的房间: 血最少的先打
        enter("blaze-room-1-low");
        spawn(new Blaze(), 12.5, 75, 12.5, null);
        spawn(new ArmorStand(), 12.5, 76, 12.5, "§c[Lv15] Blaze §a100/300❤");
        spawn(new Blaze(), 18.5, 75, 18.5, null);
        spawn(new ArmorStand(), 18.5, 76, 18.5, "§c[Lv15] Blaze §a300/300❤");
        host.ticks(2);
        assertTrue(drawn(12, 75, 12, GREEN) && drawn(18, 75, 18, WHITE));
    }

    @Test
    void chatGivesTheOptionAndTheChest() throws Exception {
        enter("trivia-room");
        // Both chat lines are sent again on every round until the green mark appears, so the
        // solver has whatever it needs before its answer is checked; ⓐ 11 matches the Park count
        // in the souls file.
        until(() -> {
            host.input("chat      How many Fairy Souls are there in The Park?");
            host.input("chat      ⓐ 11 Fairy Souls");
            return drawn(19, 70, 6, GREEN);
        });
        // The statue's confirmation clears the highlighted option at once.
        host.input("chat [STATUE] Oruo the Omniscient: Steve answered Question #1 correctly!");
        assertFalse(drawn(19, 70, 6, GREEN));

        enter("three-weirdos");
        // Each weirdo is a named entity with its chest one block east of it.
        spawn(new Entity(), 10.5, 69, 20.5, "§cArdis");
        place(11, 69, 20, Blocks.CHEST);
        spawn(new Entity(), 20.5, 69, 20.5, "§cBaxter");
        place(21, 69, 20, Blocks.CHEST);
        // Ardis points at Baxter's chest and Baxter vouches for his own; the test expects Baxter's
        // chest marked and Ardis's left plain.
        host.input("chat [NPC] Ardis: The reward is in Baxter's chest!");
        host.input("chat [NPC] Baxter: My chest has the reward and I'm telling the truth!");
        host.tick();
        assertTrue(drawn(21, 69, 20, GREEN));
        assertFalse(drawn(11, 69, 20, GREEN));
        // The solved line clears all drawing without another tick.
        host.input("chat PUZZLE SOLVED! Steve wasn't fooled by Baxter! Good job!");
        assertTrue(frame().isEmpty());
    }
}
