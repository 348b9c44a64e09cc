// Stand-in for Fabric API's LevelRenderEvents (host library, not served here): fired by the host while it draws the level.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class,
            listeners -> context -> { for (EndMain l : listeners) l.endMain(context); });
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> { for (CollectSubmits l : listeners) l.collectSubmits(context); });

    @FunctionalInterface
    public interface EndMain {
        void endMain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
