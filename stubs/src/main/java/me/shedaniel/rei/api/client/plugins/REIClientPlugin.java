// Stand-in for REI's REIClientPlugin (not served here): the rei_client entrypoint's calls, in REI's reload order.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;

public interface REIClientPlugin {
    default void registerCategories(CategoryRegistry registry) {
    }

    default void registerEntryRenderers(EntryRendererRegistry registry) {
    }

    default void registerTransferHandlers(TransferHandlerRegistry registry) {
    }

    default void registerDisplays(DisplayRegistry registry) {
    }

    default void registerEntries(EntryRegistry registry) {
    }

    default void registerCollapsibleEntries(CollapsibleEntryRegistry registry) {
    }

    default double getPriority() {
        return 0.0;
    }
}
