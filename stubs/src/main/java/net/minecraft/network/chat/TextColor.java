// Stand-in for Minecraft's TextColor (host program, not rebuilt): an RGB text colour.
package net.minecraft.network.chat;

public record TextColor(int getValue) {
}
