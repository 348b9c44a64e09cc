// Stand-in for Minecraft's Packet (host program, not rebuilt).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
