// Stand-in for Fabric API's KeyBindingHelper (host library, not served here): keeps the key mappings mods register.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    /** Every registered key mapping, in order. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping keyMapping) {
        KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
