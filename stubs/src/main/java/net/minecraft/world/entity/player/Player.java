// Stand-in for Minecraft's Player (host program, not rebuilt).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
}
