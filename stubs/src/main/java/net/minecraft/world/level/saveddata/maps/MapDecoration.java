// Stand-in for Minecraft's MapDecoration (host program, not rebuilt): a marker on a map, x and y from -128 to 127.
package net.minecraft.world.level.saveddata.maps;

public record MapDecoration(byte x, byte y, boolean renderOnFrame) {
}
