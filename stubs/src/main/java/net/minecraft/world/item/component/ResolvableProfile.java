// Stand-in for Minecraft's ResolvableProfile (host program, not rebuilt): the player profile a head shows.
package net.minecraft.world.item.component;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class ResolvableProfile {
    private final GameProfile profile;

    protected ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }

    /** A profile known by name only; the host looks up its id and skin later. */
    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(new GameProfile(new UUID(0L, 0L), name));
    }

    public GameProfile partialProfile() {
        return profile;
    }
}
