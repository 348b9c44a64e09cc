// Stand-in for Minecraft's ContainerInput (host program, not rebuilt): the kinds of slot click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, THROW
}
