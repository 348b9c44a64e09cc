// Stand-in for Minecraft's SetItemCountFunction (host program, not rebuilt): keeps the count it sets.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

public class SetItemCountFunction {
    public final ContextIntProviders.IntRange count;

    protected SetItemCountFunction(ContextIntProviders.IntRange count) {
        this.count = count;
    }

    public static SetItemCountFunction setCount(ContextIntProviders.IntRange count) {
        return new SetItemCountFunction(count);
    }
}
