// Stand-in for Minecraft's EquipmentSlot (host program, not rebuilt).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
