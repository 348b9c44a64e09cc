// Stand-in for Minecraft's BuiltInRegistries (host program, not rebuilt): the items and entity types the stand-in Items and EntityTypes declare.
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DyedBlocks;

public class BuiltInRegistries {
    /**
     * A plain map here, so an unknown id gives null, where Minecraft's defaulted item registry
     * gives air.
     */
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    /** Each block under its field name in Blocks, e.g. minecraft:coal_block; dyed sets as minecraft:red_terracotta. */
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Filled by reflection when the class first loads, where Minecraft registers entries
        // during its bootstrap.
        try {
            for (Field field : Items.class.getFields())
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof Item item) ITEM.register(Identifier.parse(item.id), item);
            for (Field field : EntityTypes.class.getFields())
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof EntityType<?> type) ENTITY_TYPE.register(Identifier.parse(type.id), type);
            for (Field field : Blocks.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                if (field.get(null) instanceof Block block) BLOCK.register(Identifier.parse("minecraft:" + field.getName().toLowerCase(java.util.Locale.ROOT)), block);
                if (field.get(null) instanceof DyedBlocks set) {
                    BLOCK.register(Identifier.parse("minecraft:red_" + set.name), set.red());
                    BLOCK.register(Identifier.parse("minecraft:pink_" + set.name), set.pink());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
