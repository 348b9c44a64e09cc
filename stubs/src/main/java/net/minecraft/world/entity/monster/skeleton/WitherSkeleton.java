// Stand-in for Minecraft's WitherSkeleton (host program, not rebuilt).
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.monster.Monster;

public class WitherSkeleton extends Monster {
}
