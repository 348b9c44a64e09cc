// Stand-in for REI's EntryRendererRegistry (not served here): keeps tooltip transformers and applies them to an entry's tooltip.
package me.shedaniel.rei.api.client.entry.renderer;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.EntryType;

public class EntryRendererRegistry {
    private final List<Transform<?>> transforms = new ArrayList<>();

    public <T> void transformTooltip(EntryType<T> type, TooltipTransformer<T> transformer) {
        transforms.add(new Transform<>(type, transformer));
    }

    @SuppressWarnings("unchecked")
    public <T> Tooltip getTooltip(EntryStack<T> stack, Point point, Tooltip tooltip) {
        for (Transform<?> transform : transforms) {
            if (transform.type() == stack.getType()) tooltip = ((TooltipTransformer<T>) transform.transformer()).transform(stack, point, tooltip);
        }
        return tooltip;
    }

    @FunctionalInterface
    public interface TooltipTransformer<T> {
        Tooltip transform(EntryStack<T> stack, Point point, Tooltip tooltip);
    }

    private record Transform<T>(EntryType<T> type, TooltipTransformer<T> transformer) {
    }
}
