// Stand-in for REI's CategoryIdentifier (not served here): a category id, equal by its identifier.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

public class CategoryIdentifier<T extends Display> {
    private final Identifier identifier;

    private CategoryIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public static <T extends Display> CategoryIdentifier<T> of(Identifier identifier) {
        return new CategoryIdentifier<>(identifier);
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryIdentifier<?> other && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier.toString();
    }
}
