// Stand-in for Minecraft's ItemFrame (host program, not rebuilt): an entity holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
