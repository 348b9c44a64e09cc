// Stand-in for Minecraft's SoundEvents (host program, not rebuilt): the sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.parse("entity.experience_orb.pickup"));
    public static final SoundEvent BLAZE_DEATH = new SoundEvent(Identifier.parse("entity.blaze.death"));
}
