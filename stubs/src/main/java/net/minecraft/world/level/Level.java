// Stand-in for Minecraft's Level (host program, not rebuilt).
package net.minecraft.world.level;

public class Level {
}
