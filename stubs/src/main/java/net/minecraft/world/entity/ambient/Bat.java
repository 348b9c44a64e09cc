// Stand-in for Minecraft's Bat (host program, not rebuilt).
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.LivingEntity;

public class Bat extends LivingEntity {
}
