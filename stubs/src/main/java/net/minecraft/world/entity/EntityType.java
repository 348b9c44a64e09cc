// Stand-in for Minecraft's EntityType (host program, not rebuilt): an entity type known by its id, with its default loot table.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    public final String id;
    private final Optional<ResourceKey<LootTable>> defaultLootTable;

    public EntityType(String id) {
        this.id = id;
        this.defaultLootTable = Optional.of(ResourceKey.create("minecraft:loot_table", "minecraft:entities/" + id));
    }

    private Supplier<? extends Entity> factory = LivingEntity::new;

    public EntityType(String id, Supplier<? extends Entity> factory) {
        this(id);
        this.factory = factory;
    }

    /** A new entity of this type, of the class its factory makes (a plain LivingEntity by default). */
    @SuppressWarnings("unchecked")
    public T create(Level level, EntitySpawnRequest request) {
        Entity entity = factory.get();
        entity.type = this;
        entity.level = level;
        return (T) entity;
    }

    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        return defaultLootTable;
    }
}
