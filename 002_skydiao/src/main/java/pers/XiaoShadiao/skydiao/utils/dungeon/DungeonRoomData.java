/*
 * Loads room templates from classpath resources on demand and keeps them for the rest of the
 * session. ensureIndex reads index.json once and fills the block-name table before it publishes
 * the index. rooms and isLoaded call it first and return empty or false while the index is absent,
 * and a failed read is retried on the next call. rooms then loads each requested shape under the
 * SHAPES lock, reading each room's secrets JSON and gzip block file. blockId maps live blocks to
 * template ids through the same table.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 形状模板的加载 / 缓存。模板资源放在 {@code assets/skydiao/dungeons/catacombs/}：
 * {@code index.json} 收拢形状列表和方块 id 表，每个房间有一个 secrets 的 {@code .json}
 * 和一个 gzip 压缩的 {@code .bin}（magic / 版本 / blockCount 之后跟 {@code blockCount} 个 4 字节 block）。
 *
 * <p>形状在首次请求时同步加载并缓存；{@link #loadAsync} 可提前在后台触发。
 * 坏掉的单个房间记录日志后跳过，不阻塞剩余的加载。
 */
public final class DungeonRoomData {

    /** 资源根路径，尾部 / 已规范化，拼相对路径直接加。 */
    private static final String ROOT = "/assets/skydiao/dungeons/catacombs/";

    /** {@code .bin} 文件头 magic（大端四字节）。 */
    private static final int BIN_MAGIC = 0x534B4452;
    /** 支持的 {@code .bin} 版本号。 */
    private static final int BIN_VERSION = 1;

    /**
     * One Gson instance serves all parsing; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** {@code index.json} 解析后的整体 JsonObject。 */
    private static volatile JsonObject index;

    /** 方块注册名 → 模板块 id。 */
    private static final Map<String, Integer> BLOCK_IDS = new HashMap<>();

    /**
     * This map is guarded by its own monitor in blockId, because HashMap has no internal locking.
     */
    private static final Map<Block, Integer> BLOCK_CACHE = new HashMap<>();

    /**
     * Filled only while synchronized on itself. loadShape runs inside that lock, so concurrent
     * callers of rooms wait for a loading shape; isLoaded reads it without the lock.
     */
    private static final Map<RoomShape, List<DungeonRoom>> SHAPES = new ConcurrentHashMap<>();

    /** 普通房间（{@link DungeonRoomType#ROOM}）可能的形状。 */
    private static final RoomShape[] NORMAL_SHAPES = {
            RoomShape.ONE_BY_ONE, RoomShape.ONE_BY_TWO, RoomShape.ONE_BY_THREE,
            RoomShape.ONE_BY_FOUR, RoomShape.TWO_BY_TWO, RoomShape.L_SHAPE
    };

    private DungeonRoomData() {
    }

    /**
     * 指定类型的房间模板列表。{@link DungeonRoomType#ROOM} 取所有普通形状，ENTRANCE / PUZZLE / TRAP / MINIBOSS
     * 映射到同名形状，其余类型返回空列表。
     */
    public static List<DungeonRoom> roomsFor(DungeonRoomType type) {
        // These cases match the true arms of hasTemplate and the non-empty arms of the switch in
        // isLoaded.
        return switch (type) {
            case ROOM -> rooms(NORMAL_SHAPES);
            case ENTRANCE -> rooms(RoomShape.ENTRANCE);
            case PUZZLE -> rooms(RoomShape.PUZZLE);
            case TRAP -> rooms(RoomShape.TRAP);
            case MINIBOSS -> rooms(RoomShape.MINIBOSS);
            default -> List.of();
        };
    }

    /** 所有形状的房间模板。 */
    public static List<DungeonRoom> allRooms() {
        return rooms(RoomShape.values());
    }

    /** {@link DungeonRoomType} 需要的全部形状都已加载时返回 true，不触发形状加载。 */
    public static boolean isLoaded(DungeonRoomType type) {
        // This call may read index.json, but shapes are only tested here, never loaded, so callers
        // can poll without waiting on template I/O.
        ensureIndex();
        if (index == null) {
            return false;
        }
        RoomShape[] required = switch (type) {
            case ROOM -> NORMAL_SHAPES;
            case ENTRANCE -> new RoomShape[]{RoomShape.ENTRANCE};
            case PUZZLE -> new RoomShape[]{RoomShape.PUZZLE};
            case TRAP -> new RoomShape[]{RoomShape.TRAP};
            case MINIBOSS -> new RoomShape[]{RoomShape.MINIBOSS};
            default -> new RoomShape[0];
        };
        for (RoomShape sh : required) {
            // Types with no template shapes need nothing, so they report true once the index
            // exists.
            if (!SHAPES.containsKey(sh)) {
                return false;
            }
        }
        return true;
    }

    /** fire-and-forget 在后台触发该类型所需形状的加载。 */
    public static void loadAsync(DungeonRoomType type) {
        // The task runs on the common fork-join pool and the future is dropped, so its result and
        // exceptions go unobserved; later callers find the loaded shapes in SHAPES.
        CompletableFuture.runAsync(() -> roomsFor(type));
    }

    /** 取指定形状的房间模板，首次调用时从资源同步加载，其后复用缓存。 */
    public static List<DungeonRoom> rooms(RoomShape... shapes) {
        ensureIndex();
        if (index == null) {
            return List.of();
        }
        List<DungeonRoom> out = new ArrayList<>();
        // Holding the lock across the whole loop means one thread loads a shape while the others
        // wait for it instead of loading it twice.
        synchronized (SHAPES) {
            for (RoomShape sh : shapes) {
                // A shape absent from the index caches an empty list and is not retried. Output
                // keeps the argument order, then index order within each shape.
                List<DungeonRoom> loaded = SHAPES.computeIfAbsent(sh, DungeonRoomData::loadShape);
                out.addAll(loaded);
            }
        }
        return out;
    }

    /**
     * 方块 → 模板用的块 id；模板里没记录的方块返回 -1。结果按方块缓存。
     */
    public static int blockId(Block block) {
        ensureIndex();
        synchronized (BLOCK_CACHE) {
            // Registry keys print as namespace:path, for example minecraft:stone, and that string
            // is looked up in BLOCK_IDS; a miss caches -1 as well.
            return BLOCK_CACHE.computeIfAbsent(block, b -> BLOCK_IDS.getOrDefault(
                    BuiltInRegistries.BLOCK.getKey(b).toString(), -1));
        }
    }

    /** 首次访问时同步读 {@code index.json} 填 {@link #index} 和 {@link #BLOCK_IDS}，双重检查保证只加载一次。 */
    private static void ensureIndex() {
        if (index != null) {
            return;
        }
        // The class monitor serialises first loads, and the second null check lets threads that
        // waited return once another thread has finished.
        synchronized (DungeonRoomData.class) {
            if (index != null) {
                return;
            }
            try (InputStream in = open("index.json")) {
                // A missing file leaves index null, so the next call tries again.
                if (in == null) {
                    ToolList.getInstance().log.warn("地牢数据缺失：{}index.json", ROOT);
                    return;
                }
                JsonObject root = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), JsonObject.class);
                JsonObject blockIds = root.getAsJsonObject("blockIds");
                for (Map.Entry<String, JsonElement> e : blockIds.entrySet()) {
                    // index.json maps id strings to block names, and this loop inverts that into
                    // name → id. A non-numeric key throws NumberFormatException, which is caught
                    // below and leaves index null.
                    BLOCK_IDS.put(e.getValue().getAsString(), Integer.parseInt(e.getKey()));
                }
                // index is written last through the volatile field, so any thread that sees it
                // non-null also sees the filled BLOCK_IDS.
                index = root;
                ToolList.getInstance().log.info("地牢数据索引已加载，方块 id {} 个", BLOCK_IDS.size());
            } catch (Exception e) {
                ToolList.getInstance().log.warn("地牢数据索引加载失败", e);
            }
        }
    }

    private static List<DungeonRoom> loadShape(RoomShape shape) {
        JsonObject shapes = index.getAsJsonObject("shapes");
        // The shape's folder name is both the key in the index and the resource sub-directory.
        JsonArray entriesJson = shapes == null ? null : shapes.getAsJsonArray(shape.folder());
        if (entriesJson == null) {
            return List.of();
        }
        List<DungeonRoom> result = new ArrayList<>(entriesJson.size());
        for (JsonElement el : entriesJson) {
            JsonObject r = el.getAsJsonObject();
            String id = r.get("id").getAsString();
            try {
                // The constructor and both file reads sit inside the try, so their exceptions drop
                // only this room.
                result.add(new DungeonRoom(id, r.get("name").getAsString(), shape,
                        readSecrets(shape, id), readBlocks(shape, id)));
            } catch (Exception e) {
                ToolList.getInstance().log.warn("房间模板加载失败：{}/{}", shape.folder(), id, e);
            }
        }
        ToolList.getInstance().log.info("地牢房间已加载：{} 个（{}）", result.size(), shape.folder());
        // An immutable copy is returned because SHAPES shares this list with every caller.
        return List.copyOf(result);
    }

    private static List<DungeonRoom.Secret> readSecrets(RoomShape shape, String id) throws Exception {
        try (InputStream in = open("rooms/" + shape.folder() + "/" + id + ".json")) {
            // A room without a secrets file simply has no secrets, whereas a missing .bin is an
            // error.
            if (in == null) {
                return List.of();
            }
            JsonObject root = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), JsonObject.class);
            JsonArray list = root.getAsJsonArray("secrets");
            if (list == null) {
                return List.of();
            }
            List<DungeonRoom.Secret> secrets = new ArrayList<>(list.size());
            for (JsonElement el : list) {
                JsonObject s = el.getAsJsonObject();
                secrets.add(new DungeonRoom.Secret(
                        s.get("secretName").getAsString(), s.get("category").getAsString(),
                        s.get("x").getAsInt(), s.get("y").getAsInt(), s.get("z").getAsInt()));
            }
            return secrets;
        }
    }

    private static int[] readBlocks(RoomShape shape, String id) throws Exception {
        // data is null when the resource is missing; try-with-resources skips closing null
        // resources, so the check below can report the missing file.
        try (InputStream in = open("rooms/" + shape.folder() + "/" + id + ".bin");
             DataInputStream data = in == null ? null : new DataInputStream(new GZIPInputStream(in))) {
            if (data == null) {
                throw new IllegalStateException("缺少 " + id + ".bin");
            }
            // DataInputStream reads big-endian, which matches the byte order of the magic.
            if (data.readInt() != BIN_MAGIC) {
                throw new IllegalStateException("magic 不匹配：" + id);
            }
            if (data.readUnsignedByte() != BIN_VERSION) {
                throw new IllegalStateException("版本不支持：" + id);
            }
            // The count comes from the file; a negative value or a stream that ends early throws,
            // and loadShape catches it.
            int[] blocks = new int[data.readInt()];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = data.readInt();
            }
            return blocks;
        }
    }

    private static InputStream open(String path) {
        return DungeonRoomData.class.getResourceAsStream(ROOT + path);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; it cannot return 0 with a
        // non-empty buffer.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
