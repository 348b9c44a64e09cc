// Stand-in for Minecraft's Player (host program, not rebuilt).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.getSelectedSlot());
    }

    /** The arrow a bow would shoot; the stand-in player carries none. */
    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    public float experienceProgress;
    public int experienceLevel;
}
