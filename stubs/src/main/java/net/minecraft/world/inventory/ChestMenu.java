// Stand-in for Minecraft's ChestMenu (host program, not rebuilt): a chest's rows of slots, then the player's 36 inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int containerId, int rows, Inventory playerInventory) {
        super(null, containerId);
        this.rows = rows;
        Object chest = new Object();
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        int top = 18 + rows * 18 + 13;
        for (int i = 9; i < 36; i++) addSlot(new Slot(playerInventory, i, 8 + i % 9 * 18, top + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, top + 58));
    }

    public int getRowCount() {
        return rows;
    }
}
