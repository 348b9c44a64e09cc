// Stand-in for Minecraft's HoverEvent (host program, not rebuilt): what hovering a chat line shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
