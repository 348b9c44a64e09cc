// Stand-in for Minecraft's TooltipFlag (host program, not rebuilt): whether advanced tooltips are on.
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL
}
