// Stand-in for Minecraft's MapId (host program, not rebuilt): the number of a map item's data.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
}
