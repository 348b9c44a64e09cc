/*
 * Defines the recipe-viewer category for NPC locations. The category has a compass icon and a
 * fixed 170x64 layout. Each NpcTrackDisplay is laid out as the NPC's item in an input slot, an
 * arrow, and the tracking compass in an output slot. The NPC's location text is shown in gray near
 * the bottom.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class NpcTrackCategory implements DisplayCategory<NpcTrackDisplay> {
    private static final ItemStack ICON = new ItemStack(Items.COMPASS);

    @Override
    public CategoryIdentifier<? extends NpcTrackDisplay> getCategoryIdentifier() {
        // Built from the same CATEGORY_ID that NpcTrackDisplay reports, which is how displays are
        // matched to this category.
        return CategoryIdentifier.of(NpcTrackDisplay.CATEGORY_ID);
    }

    @Override
    public Component getTitle() {
        return Component.literal("NPC Location");
    }

    @Override
    public Renderer getIcon() {
        return EntryStacks.of(ICON);
    }

    @Override
    public int getDisplayHeight() {
        return 64;
    }

    @Override
    public int getDisplayWidth(NpcTrackDisplay display) {
        return 170;
    }

    @Override
    public List<Widget> setupDisplay(NpcTrackDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        widgets.add(Widgets.createRecipeBase(bounds));
        // Slots are 18 px tall, so subtracting 9 centres them vertically. Example: bounds at y=0
        // with height 64 give y=23.
        int y = bounds.getY() + bounds.getHeight() / 2 - 9;
        Slot input = Widgets.createSlot(new Point(bounds.getX() + 10, y))
                .backgroundEnabled(true)
                .entry(EntryStacks.of(display.npcStack()));
        input.markInput();
        widgets.add(input);
        widgets.add(Widgets.createArrow(new Point(bounds.getCenterX() - 14, y)));
        // Placed 28 px from the right edge, so the output slot mirrors the input's position on the
        // left.
        Slot output = Widgets.createSlot(new Point(bounds.getX() + bounds.getWidth() - 28, y))
                .backgroundEnabled(true)
                .entry(EntryStacks.of(display.trackStack()));
        output.markOutput();
        widgets.add(output);
        // The label is anchored 14 px above the bottom edge, below the slot row.
        widgets.add(Widgets.createLabel(
                new Point(bounds.getCenterX(), bounds.getY() + bounds.getHeight() - 14),
                Component.literal(display.npc().locationText()).withStyle(ChatFormatting.GRAY)
        ));
        return widgets;
    }
}
