// Stand-in for Minecraft's LivingEntity (host program, not rebuilt).
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
