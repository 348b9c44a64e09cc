// Stand-in for Fabric API's ClientLevelEvents (host library, not served here): fired by the host when the level changes.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientLevelEvents {
    public static final Event<AfterClientLevelChange> AFTER_CLIENT_LEVEL_CHANGE = EventFactory.createArrayBacked(AfterClientLevelChange.class,
            listeners -> (client, level) -> { for (AfterClientLevelChange l : listeners) l.afterLevelChange(client, level); });

    @FunctionalInterface
    public interface AfterClientLevelChange {
        void afterLevelChange(Minecraft client, ClientLevel level);
    }
}
