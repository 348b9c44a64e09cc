// Stand-in for Fabric API's ScreenEvents (library not served here): AFTER_INIT fires from Screen.init; per-screen events are kept for each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });
    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();
    private static final Map<Screen, Event<AfterExtract>> AFTER_FOREGROUND = new WeakHashMap<>();

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return perScreen(AFTER_EXTRACT, screen);
    }

    public static Event<AfterExtract> afterForeground(Screen screen) {
        return perScreen(AFTER_FOREGROUND, screen);
    }

    /**
     * These per-screen events are never reset. A listener stays registered for as long as the
     * screen is kept. The same holds in afterTick and remove. Fabric API instead creates fresh
     * per-screen events each time the screen is initialized, so listeners registered earlier are
     * dropped.
     */
    private static synchronized Event<AfterExtract> perScreen(Map<Screen, Event<AfterExtract>> events, Screen screen) {
        return events.computeIfAbsent(screen, _ -> EventFactory.createArrayBacked(AfterExtract.class, listeners -> (s, graphics, mouseX, mouseY, delta) -> {
            for (AfterExtract listener : listeners) listener.afterExtract(s, graphics, mouseX, mouseY, delta);
        }));
    }

    private static final Map<Screen, Event<AfterTick>> AFTER_TICK = new WeakHashMap<>();
    private static final Map<Screen, Event<Remove>> REMOVE = new WeakHashMap<>();

    /** The host fires it after each tick of the open screen. */
    public static synchronized Event<AfterTick> afterTick(Screen screen) {
        return AFTER_TICK.computeIfAbsent(screen, _ -> EventFactory.createArrayBacked(AfterTick.class, listeners -> s -> {
            for (AfterTick listener : listeners) listener.afterTick(s);
        }));
    }

    /** The host fires it when the screen is closed or replaced. */
    public static synchronized Event<Remove> remove(Screen screen) {
        return REMOVE.computeIfAbsent(screen, _ -> EventFactory.createArrayBacked(Remove.class, listeners -> s -> {
            for (Remove listener : listeners) listener.onRemove(s);
        }));
    }

    @FunctionalInterface
    public interface AfterTick {
        void afterTick(Screen screen);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }
}
