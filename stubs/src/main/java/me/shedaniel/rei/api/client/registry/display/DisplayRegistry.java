// Stand-in for REI's DisplayRegistry (not served here): keeps the global generators and asks them, as a recipe (R) or usage (U) lookup does.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;

public class DisplayRegistry {
    private final List<DynamicDisplayGenerator<?>> globalGenerators = new ArrayList<>();

    public List<DynamicDisplayGenerator<?>> getGlobalDisplayGenerators() {
        return globalGenerators;
    }

    public void registerGlobalDisplayGenerator(DynamicDisplayGenerator<?> generator) {
        globalGenerators.add(generator);
    }

    public List<Display> lookup(EntryStack<?> entry, boolean usage) {
        List<Display> displays = new ArrayList<>();
        for (DynamicDisplayGenerator<?> generator : globalGenerators) {
            (usage ? generator.getUsageFor(entry) : generator.getRecipeFor(entry)).ifPresent(displays::addAll);
        }
        return displays;
    }
}
