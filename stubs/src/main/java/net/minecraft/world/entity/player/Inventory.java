// Stand-in for Minecraft's Inventory (host program, not rebuilt): the player's slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }
}
