// Stand-in for Minecraft's ClientboundEntityEventPacket (host program, not rebuilt): an event (e.g. 3, death) of an entity by id.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundEntityEventPacket implements Packet<PacketListener> {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this.entityId = entity.getId();
        this.eventId = eventId;
    }

    public byte getEventId() {
        return eventId;
    }

    /** null when the level has no entity with this id. */
    public Entity getEntity(Level level) {
        return level.getEntity(entityId);
    }
}
