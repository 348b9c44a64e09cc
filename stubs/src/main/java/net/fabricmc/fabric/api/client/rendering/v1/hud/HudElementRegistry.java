// Stand-in for Fabric API's HudElementRegistry (host library, not served here): keeps the HUD elements in drawing order,
// the game's own elements first, so a caller can list and draw them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.HOTBAR, VanillaHudElements.ARMOR_BAR,
            VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
            VanillaHudElements.INFO_BAR));
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : ORDER) ELEMENTS.put(id, (graphics, deltaTracker) -> {});
    }

    private HudElementRegistry() {
    }

    public static void addFirst(Identifier id, HudElement element) {
        ORDER.addFirst(id);
        ELEMENTS.put(id, element);
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        ORDER.add(ORDER.indexOf(after) + 1, id);
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        ELEMENTS.put(id, replacer.apply(ELEMENTS.get(id)));
    }

    /** The element registered under id, or null. */
    public static HudElement getElement(Identifier id) {
        return ELEMENTS.get(id);
    }

    /** Every element id in drawing order. */
    public static List<Identifier> ids() {
        return List.copyOf(ORDER);
    }

    /** Draws the whole HUD, as the game does each frame. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Identifier id : ORDER) ELEMENTS.get(id).extractRenderState(graphics, deltaTracker);
    }
}
