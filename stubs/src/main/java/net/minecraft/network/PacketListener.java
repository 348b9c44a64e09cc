// Stand-in for Minecraft's PacketListener (host program, not rebuilt).
package net.minecraft.network;

public interface PacketListener {
}
