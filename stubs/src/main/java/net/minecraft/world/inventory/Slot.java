// Stand-in for Minecraft's Slot (host program, not rebuilt): one slot of a container menu and its item.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public int index;
    public final Object container;
    private final int containerSlot;
    public final int x;
    public final int y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int index) {
        this(null, index, 0, 0);
    }

    /** A slot showing the container's slot at x, y of the screen's image. */
    public Slot(Object container, int containerSlot, int x, int y) {
        this.index = containerSlot;
        this.container = container;
        this.containerSlot = containerSlot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return containerSlot;
    }

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack stack) {
        item = stack;
    }
}
