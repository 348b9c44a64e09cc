// Stand-in for Minecraft's ClientboundSystemChatPacket (host program, not rebuilt): a chat line (overlay false) or action-bar line from the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<PacketListener> {
}
