// Stand-in for Minecraft's DisplaySlot (host program, not rebuilt): where an objective is shown.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
