// Stand-in for Minecraft's Blaze (host program, not rebuilt).
package net.minecraft.world.entity.monster;

public class Blaze extends Monster {
}
