// Stand-in for Minecraft's PacketProcessor (host program, not rebuilt).
package net.minecraft.network;

public class PacketProcessor {
}
