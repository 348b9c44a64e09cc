// Stand-in for Minecraft's LocalPlayer (host program, not rebuilt): the client's own player and its connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        this.level = level;
        this.connection = connection;
    }

    public boolean isCreative() {
        return Minecraft.getInstance().gameMode.getPlayerMode() == net.minecraft.world.level.GameType.CREATIVE;
    }

    /** Closes the open container screen. */
    public void closeContainer() {
        Minecraft.getInstance().gui.setScreen(null);
    }
}
