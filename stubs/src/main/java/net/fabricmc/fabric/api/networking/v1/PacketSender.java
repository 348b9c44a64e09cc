// Stand-in for Fabric API's PacketSender (host library, not served here): only its type is used.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
