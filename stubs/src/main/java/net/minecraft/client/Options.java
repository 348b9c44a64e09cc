// Stand-in for Minecraft's Options (host program, not rebuilt): the key bindings this project presses.
package net.minecraft.client;

public class Options {
    /**
     * These codes carry no input type here; Minecraft binds 0 and 1 as mouse buttons.
     */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", null, null, null, null, 0.5, null);

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
    }
}
