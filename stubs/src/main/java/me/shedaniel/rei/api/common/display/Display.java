// Stand-in for REI's Display (not served here): one recipe view's inputs, outputs and category.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.resources.Identifier;

public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    default Optional<Identifier> getDisplayLocation() {
        return Optional.empty();
    }

    default DisplaySerializer<? extends Display> getSerializer() {
        return null;
    }
}
