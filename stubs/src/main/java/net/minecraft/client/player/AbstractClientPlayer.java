// Stand-in for Minecraft's AbstractClientPlayer (host program, not rebuilt).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
}
