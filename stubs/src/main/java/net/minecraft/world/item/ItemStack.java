// Stand-in for Minecraft's ItemStack (host program, not rebuilt): only what this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = new ItemStackCodec();
    private final Item item;
    private int count = 1;

    private final Components components = new Components();

    public ItemStack(Item item) {
        this.item = item;
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item == b.item && a.count == b.count && a.components.same(b.components);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        return components.put(type, value);
    }

    /** The custom name, else the item's id. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        // Minecraft falls back to the item's translated name rather than its id.
        return name != null ? name : Component.literal(item == null ? "air" : item.toString());
    }

    /**
     * Unlike Minecraft, which returns EMPTY for an empty stack, this makes a new stack even then.
     */
    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    private static class Components extends DataComponentMap {
        @SuppressWarnings("unchecked")
        <T> T put(DataComponentType<T> type, T value) {
            return (T) (value == null ? values.remove(type) : values.put(type, value));
        }

        boolean same(Components other) {
            return values.equals(other.values);
        }

        void putAll(Components other) {
            values.putAll(other.values);
        }
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    /** The name, then the lore lines, then what the tooltip callbacks add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft's tooltip also adds lines from components such as enchantments, and more when
        // advanced tooltips are on.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }
}
