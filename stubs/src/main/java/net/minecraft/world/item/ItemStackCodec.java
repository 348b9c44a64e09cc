// Stand-in for Minecraft's item stack codec (host program, not rebuilt): id, count, name, lore, tooltip style and custom data as NBT.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Unlike Minecraft's codec, which nests components under a components map and builds through
 * whatever DynamicOps it is given, this stub ignores ops, always builds or expects a CompoundTag,
 * and keeps name, lore, tooltip style and custom data as flat keys.
 */
class ItemStackCodec implements Codec<ItemStack> {
    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return DataResult.error("unknown item " + stack.getItem());
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putInt("count", stack.getCount());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) tag.putString("name", name.getString());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            CompoundTag lines = new CompoundTag();
            for (int i = 0; i < lore.lines().size(); i++) lines.putString(String.valueOf(i), lore.lines().get(i).getString());
            tag.put("lore", lines);
        }
        Identifier style = stack.get(DataComponents.TOOLTIP_STYLE);
        if (style != null) tag.putString("tooltip_style", style.toString());
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        return DataResult.success((T) tag);
    }

    @Override
    public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
        if (!(input instanceof CompoundTag tag)) return DataResult.error("not a compound");
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (item == null) return DataResult.error("unknown item " + tag.getStringOr("id", ""));
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        if (tag.contains("name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getStringOr("name", "")));
        if (tag.contains("lore")) {
            CompoundTag lines = tag.getCompoundOrEmpty("lore");
            List<Component> lore = new ArrayList<>();
            for (String key : lines.keySet()) lore.add(Component.literal(lines.getStringOr(key, "")));
            stack.set(DataComponents.LORE, new ItemLore(lore));
        }
        if (tag.contains("tooltip_style")) stack.set(DataComponents.TOOLTIP_STYLE, Identifier.parse(tag.getStringOr("tooltip_style", "")));
        if (tag.contains("custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompoundOrEmpty("custom_data")));
        return DataResult.success(stack);
    }
}
