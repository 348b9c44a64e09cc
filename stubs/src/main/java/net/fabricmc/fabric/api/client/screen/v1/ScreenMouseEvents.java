// Stand-in for Fabric API's ScreenMouseEvents (library not served here): per-screen click events; the first false cancels the click.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    public static synchronized Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, _ -> EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (s, event) -> {
            for (AllowMouseClick listener : listeners) if (!listener.allowMouseClick(s, event)) return false;
            return true;
        }));
    }

    private static final Map<Screen, Event<AllowMouseScroll>> ALLOW_MOUSE_SCROLL = new WeakHashMap<>();

    /** The host fires it when the mouse wheel turns over the screen; the first false cancels the scroll. */
    public static synchronized Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return ALLOW_MOUSE_SCROLL.computeIfAbsent(screen, _ -> EventFactory.createArrayBacked(AllowMouseScroll.class, listeners -> (s, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
            for (AllowMouseScroll listener : listeners) if (!listener.allowMouseScroll(s, mouseX, mouseY, horizontalAmount, verticalAmount)) return false;
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
