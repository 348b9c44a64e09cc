/*
 * Declares two key mappings in the mod's own category, both unbound at first, and registers them
 * with Fabric's key binding helper.
 */
package pers.XiaoShadiao.skydiao.keybinds;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;

/**
 * 模组的快捷键, 默认不绑定按键.
 */
public class KeyBindsManager {
    private static final String CATEGORY = "key.categories.skydiao";
    /**
     * Key code -1 leaves a mapping without a default key until the player assigns one.
     */
    private static final int UNBOUND = -1;
    public static final KeyMapping useFireVeilWandItem = new KeyMapping("key.skydiao.usefireveilwand", UNBOUND, CATEGORY);
    public static final KeyMapping toggleAutoUseFireVeilWand = new KeyMapping("key.skydiao.toggleautousefireveilwand", UNBOUND, CATEGORY);

    /**
     * Registration makes both mappings appear in the controls menu.
     */
    public static void registerKeyBinds() {
        KeyBindingHelper.registerKeyBinding(useFireVeilWandItem);
        KeyBindingHelper.registerKeyBinding(toggleAutoUseFireVeilWand);
    }
}
