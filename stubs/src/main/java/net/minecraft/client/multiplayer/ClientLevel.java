// Stand-in for Minecraft's ClientLevel (host program, not rebuilt).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * A fresh list on each call; the game returns its own kept list.
     */
    public java.util.List<net.minecraft.client.player.AbstractClientPlayer> players() {
        java.util.List<net.minecraft.client.player.AbstractClientPlayer> players = new java.util.ArrayList<>();
        for (Entity entity : entities) if (entity instanceof net.minecraft.client.player.AbstractClientPlayer player) players.add(player);
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}
