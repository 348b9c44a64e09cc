// Stand-in for Minecraft's PlayerScoreEntry (host program, not rebuilt): one score holder and its value.
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {
}
