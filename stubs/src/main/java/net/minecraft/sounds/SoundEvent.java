// Stand-in for Minecraft's SoundEvent (host program, not rebuilt): a sound's id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
