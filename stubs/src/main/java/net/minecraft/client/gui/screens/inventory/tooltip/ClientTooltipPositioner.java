// Stand-in for Minecraft's ClientTooltipPositioner (host program, not rebuilt): the type only.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {
}
