// Stand-in for REI's CategoryVisibilityPredicate (not served here): decides whether a category is shown.
package me.shedaniel.rei.api.client.registry.category.visibility;

import dev.architectury.event.EventResult;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;

public interface CategoryVisibilityPredicate {
    default double getPriority() {
        return 0.0;
    }

    EventResult handleCategory(DisplayCategory<?> category);
}
