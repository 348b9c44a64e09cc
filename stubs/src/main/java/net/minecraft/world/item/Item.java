// Stand-in for Minecraft's Item (host program, not rebuilt): an item type known by its id.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;

public class Item {
    public final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    /** What a tooltip is built in. */
    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }
}
