/*
 * Identifies which known dungeon room layout, and in which of four orientations, fills a spot in
 * the world. It samples real blocks and looks each one up in that room's sorted, packed block
 * list. match anchors candidates on a given set of map cells and samples a cube around the player,
 * while matchBlind anchors on one corner and samples a sparse grid. Both count lookups and misses
 * per room and Direction, keep candidates within a miss tolerance and pass them to rank. A Match
 * then converts positions between room-relative and world coordinates using the same Direction
 * corner and transform.
 */
package pers.XiaoShadiao.skydiao.utils.dungeon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RoomMatcher {
    /**
     * Half-width of the sample cube around the player, giving 11 blocks per axis and 1331
     * positions; blindSamples uses RADIUS - 2 for a 7-layer vertical band.
     */
    private static final int RADIUS = 5;
    private static final int MIN_CHECKED = 8;
    private static final int MIN_TOLERANCE = 4;
    private static final int TOLERANCE_DIVISOR = 10;
    private static final int MIN_LEAD = 4;
    private static final int BLIND_STEP = 4;

    private RoomMatcher() {}

    public static List<Match> match(ClientLevel level, BlockPos playerPos, int[][] segments, List<DungeonRoom> rooms) {
        if (segments.length == 0 || rooms.isEmpty()) return List.of();

        // Blocks are collected once, and every room and direction below reuses this list.
        List<Sample> samples = samples(level, playerPos);
        if (samples.isEmpty()) return List.of();

        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        Set<Long> cells = new HashSet<>();
        for (int[] segment : segments) {
            minX = Math.min(minX, segment[0]);
            minZ = Math.min(minZ, segment[1]);
            cells.add(DungeonMapUtils.cellKey(segment[0], segment[1]));
        }

        List<Match> results = new ArrayList<>();
        for (DungeonRoom room : rooms) {
            for (Direction direction : Direction.values()) {
                // Swapped directions turn the room a quarter turn, so its X and Z cell counts
                // trade places before the footprint is laid out.
                int cellsX = direction.swapped ? room.cellsZ() : room.cellsX();
                int cellsZ = direction.swapped ? room.cellsX() : room.cellsZ();
                int[][] footprint = footprint(room, direction, minX, minZ, cellsX, cellsZ);
                // The rotated room must cover exactly the given cells, no more and no fewer,
                // before any block is compared.
                if (!sameCells(footprint, cells)) continue;

                int checked = 0;
                int mismatched = 0;
                for (Sample sample : samples) {
                    // Blocks outside the given cells are not part of this room and count neither
                    // as checked nor as missed.
                    if (!cells.contains(sample.cell)) continue;
                    checked++;
                    int[] relative = direction.toRelative(sample.x, sample.z, direction.cornerX(minX, cellsX), direction.cornerZ(minZ, cellsZ));
                    // relative x, y, relative z and block id packed one byte each
                    int packed = relative[0] << 24 | sample.y << 16 | relative[1] << 8 | sample.id;
                    // room.blocks() must be sorted ascending for binarySearch; a negative result
                    // means this block type is not listed at this relative spot.
                    if (Arrays.binarySearch(room.blocks(), packed) < 0) mismatched++;
                }

                // Allowed misses are max(4, checked / 10): with 30 checked blocks up to 4 may
                // miss, and with 120 up to 12. Fewer than 8 checked blocks rejects the candidate
                // outright.
                if (checked >= MIN_CHECKED && mismatched <= Math.max(MIN_TOLERANCE, checked / TOLERANCE_DIVISOR)) {
                    results.add(new Match(room, direction, minX, minZ, cellsX, cellsZ, checked, mismatched));
                }
            }
        }
        return rank(results);
    }

    private static int[][] footprint(DungeonRoom room, Direction direction, int minX, int minZ, int cellsX, int cellsZ) {
        List<int[]> out = new ArrayList<>(cellsX * cellsZ);
        appendCells(out, room, direction, minX, minZ, cellsX, cellsZ);
        return out.toArray(int[][]::new);
    }

    /**
     * Works without a known cell list: the candidate's own footprint, laid at minX/minZ, decides
     * which samples count. So no sameCells check is made, and every room and direction is tried.
     */
    public static List<Match> matchBlind(ClientLevel level, int minX, int minZ, int centerY, List<DungeonRoom> rooms) {
        if (rooms.isEmpty()) return List.of();
        List<Sample> samples = blindSamples(level, minX, minZ, centerY);
        if (samples.isEmpty()) return List.of();

        List<Match> results = new ArrayList<>();
        for (DungeonRoom room : rooms) {
            for (Direction direction : Direction.values()) {
                int cellsX = direction.swapped ? room.cellsZ() : room.cellsX();
                int cellsZ = direction.swapped ? room.cellsX() : room.cellsZ();
                int[][] footprint = footprint(room, direction, minX, minZ, cellsX, cellsZ);
                Set<Long> cells = new HashSet<>(footprint.length);
                for (int[] cell : footprint) cells.add(DungeonMapUtils.cellKey(cell[0], cell[1]));

                int checked = 0;
                int mismatched = 0;
                boolean failed = false;
                for (Sample sample : samples) {
                    if (!cells.contains(sample.cell)) continue;
                    checked++;
                    int[] relative = direction.toRelative(sample.x, sample.z, direction.cornerX(minX, cellsX), direction.cornerZ(minZ, cellsZ));
                    int packed = relative[0] << 24 | sample.y << 16 | relative[1] << 8 | sample.id;
                    if (Arrays.binarySearch(room.blocks(), packed) >= 0) continue;
                    mismatched++;
                    // Stops as soon as misses exceed the tolerance for the blocks checked so far,
                    // skipping the remaining lookups for that candidate.
                    if (mismatched > Math.max(MIN_TOLERANCE, checked / TOLERANCE_DIVISOR)) {
                        failed = true;
                        break;
                    }
                }
                if (!failed && checked >= MIN_CHECKED) results.add(new Match(room, direction, minX, minZ, cellsX, cellsZ, checked, mismatched));
            }
        }
        return rank(results);
    }

    private static List<Match> rank(List<Match> matches) {
        // Fewest misses come first; ties go to the candidate with more checked blocks.
        matches.sort(Comparator.comparingInt(Match::mismatched).thenComparingInt(m -> -m.checked()));
        if (matches.isEmpty()) return matches;
        Match best = matches.get(0);
        // Candidates whose misses reach best + lead are dropped. A best with 2 misses gives lead
        // 4, dropping those with 6 or more; a best with 10 gives lead 5, dropping those with 15 or
        // more. The best itself is always kept.
        int lead = Math.max(MIN_LEAD, best.mismatched() / 2);
        // Iterates backwards so that removals don't shift indices still to be visited.
        for (int i = matches.size() - 1; i >= 1; i--) if (matches.get(i).mismatched() >= best.mismatched() + lead) matches.remove(i);
        return matches;
    }

    private static List<Sample> blindSamples(ClientLevel level, int minX, int minZ, int centerY) {
        List<Sample> out = new ArrayList<>();
        for (int y = centerY - (RADIUS - 2); y <= centerY + (RADIUS - 2); y++) {
            // Steps by 4 in x and z across one ROOM_PITCH square from the corner, a sparse grid
            // rather than every block.
            for (int x = minX; x < minX + DungeonMapUtils.ROOM_PITCH; x += BLIND_STEP) {
                for (int z = minZ; z < minZ + DungeonMapUtils.ROOM_PITCH; z += BLIND_STEP) {
                    // Positions where hasChunk is false are skipped before any block state is
                    // read.
                    if (!DungeonMapUtils.hasChunk(level, x, z)) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    if (DungeonMapUtils.inDoorway(pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    int id = DungeonRoomData.blockId(state.getBlock());
                    // A negative id means the block type has no entry in DungeonRoomData, so it
                    // can't be matched and is left out.
                    if (id < 0) continue;
                    int[] cell = DungeonMapUtils.physicalRoomPos(x, z);
                    out.add(new Sample(x, y, z, id, DungeonMapUtils.cellKey(cell[0], cell[1])));
                }
            }
        }
        return out;
    }

    static void appendCells(List<int[]> out, DungeonRoom room, Direction direction, int minX, int minZ, int cellsX, int cellsZ) {
        int cornerX = direction.cornerX(minX, cellsX);
        int cornerZ = direction.cornerZ(minZ, cellsZ);
        for (int a = 0; a < cellsX; a++) {
            for (int b = 0; b < cellsZ; b++) {
                int x = minX + a * DungeonMapUtils.ROOM_PITCH;
                int z = minZ + b * DungeonMapUtils.ROOM_PITCH;
                int[] relative = direction.toRelative(x, z, cornerX, cornerZ);
                // Shifting the relative coordinates right by 5 floors them by 32 to get the room's
                // own cell index. isOccupied tests that index, so cells a non-rectangular room
                // leaves empty are not added.
                if (room.isOccupied(relative[0] >> 5, relative[1] >> 5)) out.add(new int[]{x, z});
            }
        }
    }

    private static boolean sameCells(int[][] cells, Set<Long> expected) {
        // Equal size plus every cell present means the two sets hold the same cells.
        if (cells.length != expected.size()) return false;
        for (int[] cell : cells) if (!expected.contains(DungeonMapUtils.cellKey(cell[0], cell[1]))) return false;
        return true;
    }

    private static List<Sample> samples(ClientLevel level, BlockPos pos) {
        List<Sample> out = new ArrayList<>();
        for (BlockPos offset : BlockPos.betweenClosed(pos.offset(-RADIUS, -RADIUS, -RADIUS), pos.offset(RADIUS, RADIUS, RADIUS))) {
            if (DungeonMapUtils.inDoorway(offset)) continue;
            BlockState state = level.getBlockState(offset);
            if (state.isAir()) continue;
            int id = DungeonRoomData.blockId(state.getBlock());
            if (id < 0) continue;
            int[] cell = DungeonMapUtils.physicalRoomPos(offset.getX(), offset.getZ());
            out.add(new Sample(offset.getX(), offset.getY(), offset.getZ(), id, DungeonMapUtils.cellKey(cell[0], cell[1])));
        }
        return out;
    }

    /**
     * One non-air block with a known id: its world position, its DungeonRoomData id and the key of
     * the map cell holding it. The key is precomputed so that each candidate's cell filter is a
     * single set lookup.
     */
    private record Sample(int x, int y, int z, int id, long cell) {}

    /**
     * A surviving candidate with its anchor and rotated cell counts; checked and mismatched are
     * the counts that rank orders by.
     */
    public record Match(DungeonRoom room, Direction direction, int minX, int minZ, int cellsX, int cellsZ, int checked, int mismatched) {
        /**
         * Rebuilds the occupied cells of this placement, the same list that footprint produced
         * during matching.
         */
        public int[][] segments() {
            List<int[]> out = new ArrayList<>(cellsX * cellsZ);
            appendCells(out, room, direction, minX, minZ, cellsX, cellsZ);
            return out.toArray(int[][]::new);
        }

        public BlockPos secretPos(DungeonRoom.Secret secret) {
            return relativeToActual(new BlockPos(secret.x(), secret.y(), secret.z()));
        }

        /**
         * Maps a room-relative position to world coordinates; y passes through unchanged, and only
         * x and z rotate about the corner.
         */
        public BlockPos relativeToActual(BlockPos pos) {
            int cornerX = direction.cornerX(minX, cellsX);
            int cornerZ = direction.cornerZ(minZ, cellsZ);
            int[] actual = direction.toActual(pos.getX(), pos.getZ(), cornerX, cornerZ);
            return new BlockPos(actual[0], pos.getY(), actual[1]);
        }

        public BlockPos actualToRelative(BlockPos pos) {
            int cornerX = direction.cornerX(minX, cellsX);
            int cornerZ = direction.cornerZ(minZ, cellsZ);
            int[] relative = direction.toRelative(pos.getX(), pos.getZ(), cornerX, cornerZ);
            return new BlockPos(relative[0], pos.getY(), relative[1]);
        }

        /**
         * Same transform as the BlockPos version, but in doubles so fractional positions are kept.
         * Under NE with corner (100, 200), world (95, 210) becomes relative (10, 5).
         */
        public Vec3 actualToRelative(Vec3 pos) {
            int cornerX = direction.cornerX(minX, cellsX);
            int cornerZ = direction.cornerZ(minZ, cellsZ);
            return switch (direction) {
                case NW -> new Vec3(pos.x - cornerX, pos.y, pos.z - cornerZ);
                case NE -> new Vec3(pos.z - cornerZ, pos.y, cornerX - pos.x);
                case SW -> new Vec3(cornerZ - pos.z, pos.y, pos.x - cornerX);
                case SE -> new Vec3(cornerX - pos.x, pos.y, cornerZ - pos.z);
            };
        }

        /**
         * Inverse of actualToRelative: under NE with corner (100, 200), relative (10, 5) returns
         * to (100 - 5, 200 + 10) = (95, 210).
         */
        public Vec3 relativeToActual(Vec3 pos) {
            int cornerX = direction.cornerX(minX, cellsX);
            int cornerZ = direction.cornerZ(minZ, cellsZ);
            return switch (direction) {
                case NW -> new Vec3(cornerX + pos.x, pos.y, cornerZ + pos.z);
                case NE -> new Vec3(cornerX - pos.z, pos.y, cornerZ + pos.x);
                case SW -> new Vec3(cornerX + pos.z, pos.y, cornerZ - pos.x);
                case SE -> new Vec3(cornerX - pos.x, pos.y, cornerZ - pos.z);
            };
        }
    }
}
