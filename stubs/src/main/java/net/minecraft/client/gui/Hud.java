// Stand-in for Minecraft's Hud (host program, not rebuilt): the type only.
package net.minecraft.client.gui;

public class Hud {
}
