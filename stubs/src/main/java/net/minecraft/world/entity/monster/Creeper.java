// Stand-in for Minecraft's Creeper (host program, not rebuilt).
package net.minecraft.world.entity.monster;

public class Creeper extends Monster {
}
