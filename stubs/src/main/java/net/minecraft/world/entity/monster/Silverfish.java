// Stand-in for Minecraft's Silverfish (host program, not rebuilt).
package net.minecraft.world.entity.monster;

public class Silverfish extends Monster {
}
