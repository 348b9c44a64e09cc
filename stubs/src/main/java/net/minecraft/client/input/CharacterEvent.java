// Stand-in for Minecraft's CharacterEvent (host program, not rebuilt): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
