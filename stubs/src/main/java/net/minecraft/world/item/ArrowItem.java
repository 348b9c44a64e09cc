// Stand-in for Minecraft's ArrowItem (host program, not rebuilt): the arrow item type.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(String id) {
        super(id);
    }
}
