// Stand-in for Fabric API's VanillaHudElements (host library, not served here): ids of the game's own HUD elements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.parse("hotbar");
    public static final Identifier ARMOR_BAR = Identifier.parse("armor_bar");
    public static final Identifier HEALTH_BAR = Identifier.parse("health_bar");
    public static final Identifier FOOD_BAR = Identifier.parse("food_bar");
    public static final Identifier AIR_BAR = Identifier.parse("air_bar");
    public static final Identifier EXPERIENCE_LEVEL = Identifier.parse("experience_level");
    public static final Identifier INFO_BAR = Identifier.parse("info_bar");

    private VanillaHudElements() {
    }
}
