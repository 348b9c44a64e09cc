// Stand-in for Minecraft's Level (host program, not rebuilt).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.INSTANCE;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Any position never set reads as plain air, even outside the build height, where
        // Minecraft gives void air.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Always returns true and only stores the state, with no neighbour updates and no change to
     * block entities, while Minecraft returns false when nothing was changed.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final Map<MapId, MapItemSavedData> maps = new ConcurrentHashMap<>();

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    /** null when no entity has this id. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities)
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) found.add(type.cast(entity));
        return found;
    }
}
