// Stand-in for REI's CategoryRegistry (not served here): keeps categories, workstations and visibility predicates.
package me.shedaniel.rei.api.client.registry.category;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.architectury.event.EventResult;
import me.shedaniel.rei.api.client.registry.category.visibility.CategoryVisibilityPredicate;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;

public class CategoryRegistry {
    public final List<DisplayCategory<?>> categories = new ArrayList<>();
    public final Map<CategoryIdentifier<?>, List<EntryStack<?>>> workstations = new LinkedHashMap<>();
    private final List<CategoryVisibilityPredicate> predicates = new ArrayList<>();

    public void add(DisplayCategory<?> category) {
        categories.add(category);
    }

    public void addWorkstations(CategoryIdentifier<?> category, EntryStack<?>... stacks) {
        workstations.computeIfAbsent(category, _ -> new ArrayList<>()).addAll(List.of(stacks));
    }

    public void registerVisibilityPredicate(CategoryVisibilityPredicate predicate) {
        predicates.add(predicate);
        predicates.sort(Comparator.comparingDouble(CategoryVisibilityPredicate::getPriority).reversed());
    }

    /** The first predicate that interrupts decides; a category no predicate stops is shown. */
    public boolean isVisible(DisplayCategory<?> category) {
        for (CategoryVisibilityPredicate predicate : predicates) {
            EventResult result = predicate.handleCategory(category);
            if (result.interruptsFurtherEvaluation()) return result.value() == null || result.value();
        }
        return true;
    }
}
