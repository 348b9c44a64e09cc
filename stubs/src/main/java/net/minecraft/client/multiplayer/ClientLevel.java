// Stand-in for Minecraft's ClientLevel (host program, not rebuilt).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
