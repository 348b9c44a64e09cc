// Stand-in for Minecraft's ResolvableProfile (host program, not rebuilt): the player profile a head shows.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public class ResolvableProfile {
    private final GameProfile profile;

    protected ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }

    public GameProfile partialProfile() {
        return profile;
    }
}
