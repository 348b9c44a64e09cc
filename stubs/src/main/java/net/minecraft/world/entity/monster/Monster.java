// Stand-in for Minecraft's Monster (host program, not rebuilt).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Monster extends LivingEntity {
}
