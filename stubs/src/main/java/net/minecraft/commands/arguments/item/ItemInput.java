// Stand-in for Minecraft's ItemInput (host program, not rebuilt): a parsed item id with its components.
package net.minecraft.commands.arguments.item;

import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game, this stub never rejects a count over the stack limit.
 */
public class ItemInput {
    private final Item item;
    private final Map<DataComponentType<Object>, Object> components;

    ItemInput(Item item, Map<DataComponentType<Object>, Object> components) {
        this.item = item;
        this.components = components;
    }

    public ItemStack createItemStack(int count) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        components.forEach(stack::set);
        return stack;
    }
}
