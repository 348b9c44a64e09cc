// Stand-in for REI's start and reload (REI is not served here): builds fresh registries and calls every plugin, as REI does
// at start and whenever the client handles a recipe sync.
package me.shedaniel.rei;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ReiHost {
    private static List<REICommonPlugin> commonPlugins = List.of();
    private static List<REIClientPlugin> clientPlugins = List.of();
    public static ItemComparatorRegistry comparators;
    public static CategoryRegistry categories;
    public static DisplayRegistry displays;
    public static EntryRendererRegistry renderers;
    public static TransferHandlerRegistry transfers;
    public static int reloads;

    /** Takes the rei_common and rei_client entrypoints, loads them and reloads on each recipe sync. */
    public static void start(List<REICommonPlugin> common, List<REIClientPlugin> client) {
        commonPlugins = common.stream().sorted(Comparator.comparingDouble(REICommonPlugin::getPriority)).toList();
        clientPlugins = client.stream().sorted(Comparator.comparingDouble(REIClientPlugin::getPriority)).toList();
        ClientPacketListener.onRecipesUpdated = ReiHost::reload;
        reload();
    }

    public static synchronized void reload() {
        reloads++;
        comparators = new ItemComparatorRegistry();
        commonPlugins.forEach(plugin -> plugin.registerItemComparators(comparators));
        categories = new CategoryRegistry();
        displays = new DisplayRegistry();
        renderers = new EntryRendererRegistry();
        transfers = new TransferHandlerRegistry();
        EntryRegistry entries = new EntryRegistry();
        // REI lists every registered item before the plugins change the list.
        List<EntryStack<?>> vanilla = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) vanilla.add(EntryStacks.of(new ItemStack(item)));
        entries.addEntries(vanilla);
        EntryRegistry.setInstance(entries);
        CollapsibleEntryRegistry.setInstance(new CollapsibleEntryRegistry());
        clientPlugins.forEach(plugin -> plugin.registerCategories(categories));
        clientPlugins.forEach(plugin -> plugin.registerDisplays(displays));
        clientPlugins.forEach(plugin -> plugin.registerEntries(entries));
        clientPlugins.forEach(plugin -> plugin.registerCollapsibleEntries(CollapsibleEntryRegistry.getInstance()));
        clientPlugins.forEach(plugin -> plugin.registerEntryRenderers(renderers));
        clientPlugins.forEach(plugin -> plugin.registerTransferHandlers(transfers));
        entries.refilter();
    }
}
