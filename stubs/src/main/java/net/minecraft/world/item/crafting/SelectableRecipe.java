// Stand-in for Minecraft's SelectableRecipe (host program, not rebuilt): only what this project calls.
package net.minecraft.world.item.crafting;

import java.util.List;

public interface SelectableRecipe {
    record SingleInputSet(List<Object> entries) {
        public static SingleInputSet empty() {
            return new SingleInputSet(List.of());
        }
    }
}
