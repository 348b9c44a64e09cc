// Stand-in for Minecraft's ClientboundSetHeldSlotPacket (host program, not rebuilt): the server selects a hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetHeldSlotPacket(int slot) implements Packet<PacketListener> {
}
