/*
 * Wraps one NPC repository item as a recipe-viewer display. The input is the NPC's display stack;
 * the output is a compass named "Track <name>", with the NPC's location and a hint for the track
 * command as lore. NpcTrackCategory reads npc(), npcStack() and trackStack() to lay the display
 * out. No serializer and no display location are provided.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class NpcTrackDisplay implements Display {
    /**
     * Shared with NpcTrackCategory through CategoryIdentifier.of, so both sides use the same
     * "skydiao:npc_track" id.
     */
    public static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath("skydiao", "npc_track");

    private final NeuItemRepository.NeuItem npc;
    private final ItemStack npcStack;
    private final ItemStack trackStack;

    public NpcTrackDisplay(NeuItemRepository.NeuItem npc) {
        this.npc = npc;
        // The stack is built once here and reused for both the slot and the input entries.
        this.npcStack = NeuItemRepository.INSTANCE.createDisplayStack(npc);
        this.trackStack = new ItemStack(Items.COMPASS);
        // The compass gets a gold custom name built from the NPC's clean name, for example "Track
        // Banker".
        this.trackStack.set(DataComponents.CUSTOM_NAME, Component.literal("Track " + npc.cleanName()).withStyle(ChatFormatting.GOLD));
        this.trackStack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(npc.locationText()).withStyle(ChatFormatting.GRAY),
                Component.literal("点击 + 发送 /skydiao tracknpc track").withStyle(ChatFormatting.DARK_GRAY)
        )));
    }

    public NeuItemRepository.NeuItem npc() {
        return npc;
    }

    public ItemStack npcStack() {
        return npcStack;
    }

    public ItemStack trackStack() {
        return trackStack;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        // An empty NPC stack gives no input ingredient at all rather than an empty entry, while
        // the compass output is always present.
        return npcStack.isEmpty() ? List.of() : List.of(EntryIngredient.of(EntryStacks.of(npcStack)));
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return List.of(EntryIngredient.of(EntryStacks.of(trackStack)));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return CategoryIdentifier.of(CATEGORY_ID);
    }

    @Override
    public Optional<Identifier> getDisplayLocation() {
        return Optional.empty();
    }

    @Override
    public DisplaySerializer<? extends Display> getSerializer() {
        return null;
    }
}
