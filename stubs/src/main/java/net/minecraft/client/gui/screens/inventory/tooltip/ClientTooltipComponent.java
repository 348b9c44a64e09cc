// Stand-in for Minecraft's ClientTooltipComponent (host program, not rebuilt): one line of a tooltip and its height.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;

public interface ClientTooltipComponent {
    int getHeight(Font font);
}
