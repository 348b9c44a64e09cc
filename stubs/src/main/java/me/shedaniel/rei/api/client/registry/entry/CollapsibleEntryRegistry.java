// Stand-in for REI's CollapsibleEntryRegistry (not served here): keeps the collapsible groups of the item list.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class CollapsibleEntryRegistry {
    private static CollapsibleEntryRegistry instance = new CollapsibleEntryRegistry();
    public final Map<Identifier, Group> groups = new LinkedHashMap<>();

    public static CollapsibleEntryRegistry getInstance() {
        return instance;
    }

    public static void setInstance(CollapsibleEntryRegistry registry) {
        instance = registry;
    }

    public synchronized void group(Identifier id, Component name, List<? extends EntryStack<ItemStack>> stacks) {
        groups.put(id, new Group(name, List.copyOf(stacks)));
    }

    public record Group(Component name, List<EntryStack<ItemStack>> stacks) {
    }
}
