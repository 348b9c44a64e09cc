// Stand-in for Minecraft's DataComponents (host program, not rebuilt): the component keys this project names.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore");
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("minecraft:profile");
    public static final DataComponentType<net.minecraft.world.level.saveddata.maps.MapId> MAP_ID = new DataComponentType<>("minecraft:map_id");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("minecraft:max_stack_size");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>("minecraft:enchantment_glint_override");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("minecraft:dyed_color");
    /**
     * Typed by Object here, where Minecraft types this key by its Equippable record.
     */
    public static final DataComponentType<Object> EQUIPPABLE = new DataComponentType<>("minecraft:equippable");

    public static final DataComponentType<Identifier> TOOLTIP_STYLE = new DataComponentType<>("minecraft:tooltip_style");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("minecraft:item_model");
}
