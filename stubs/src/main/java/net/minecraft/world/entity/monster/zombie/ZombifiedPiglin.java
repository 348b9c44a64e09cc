// Stand-in for Minecraft's ZombifiedPiglin (host program, not rebuilt).
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;

public class ZombifiedPiglin extends Monster {
}
