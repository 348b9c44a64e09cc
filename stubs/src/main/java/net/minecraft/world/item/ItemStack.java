// Stand-in for Minecraft's ItemStack (host program, not rebuilt): only what this project calls.
package net.minecraft.world.item;

public class ItemStack {
}
