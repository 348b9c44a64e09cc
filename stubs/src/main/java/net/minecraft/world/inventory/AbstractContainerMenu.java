// Stand-in for Minecraft's AbstractContainerMenu (host program, not rebuilt): an open container's id and slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();

    public AbstractContainerMenu(int containerId, int slotCount) {
        this.containerId = containerId;
        for (int i = 0; i < slotCount; i++) slots.add(new Slot(i));
    }

    public AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.containerId = containerId;
    }

    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * Empty here; Minecraft's menu gives the carried stack back to the player when it closes.
     */
    public void removed(Player player) {
    }
}
