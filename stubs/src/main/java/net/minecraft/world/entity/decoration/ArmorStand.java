// Stand-in for Minecraft's ArmorStand (host program, not rebuilt).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}
