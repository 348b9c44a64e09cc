// Stand-in for Minecraft's LivingEntity (host program, not rebuilt).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20;

    @Override
    public LivingEntity asLivingEntity() {
        return this;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    private static final net.minecraft.world.item.component.SwingAnimation SWING = new net.minecraft.world.item.component.SwingAnimation(6);

    /** Ticks an arm swing lasts. */
    public int getModifiedSwingDuration() {
        return SWING.duration();
    }

    public float getHealth() {
        return health;
    }

    /**
     * Stores any value; Minecraft clamps health to between 0 and the maximum, which comes from an
     * attribute rather than a fixed 20.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    private float speed = 0.1F;

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    public float getMaxHealth() {
        return 20;
    }

    /** Walking speed in blocks per tick. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
