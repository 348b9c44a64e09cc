// Stand-in for Minecraft's RemotePlayer (host program, not rebuilt): another player seen by the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.PlayerSkin;

public class RemotePlayer extends AbstractClientPlayer {
    public final GameProfile profile;

    public RemotePlayer(ClientLevel level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
        setUUID(profile.id());
    }

    public PlayerSkin getSkin() {
        return null;
    }
}
