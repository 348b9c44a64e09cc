// Stand-in for Minecraft's ClientboundContainerSetSlotPacket (host program, not rebuilt): the server sets one slot of a container.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<PacketListener> {
    private final int containerId;
    private final int slot;
    private final ItemStack item;

    public ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.slot = slot;
        this.item = item;
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return item;
    }
}
