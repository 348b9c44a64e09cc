// Stand-in for Minecraft's MenuType (host program, not rebuilt): the kind of an open container menu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
