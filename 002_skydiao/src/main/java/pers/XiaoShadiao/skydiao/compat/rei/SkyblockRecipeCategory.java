/*
 * Describes one REI category for SkyBlock recipe displays: its id, title, icon and fixed height,
 * plus the widgets for each display. setupDisplay asks the display for slot specs, arrow position,
 * duration text and extra text, all relative to the bounds it is given. It then offsets them by
 * the bounds' origin. Each display in the category shares the same icon stack and height.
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

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class SkyblockRecipeCategory implements DisplayCategory<SkyblockRecipeDisplay> {
    private final Identifier identifier;
    private final Component title;
    private final ItemStack icon;
    private final int height;

    public SkyblockRecipeCategory(Identifier identifier, Component title, ItemStack icon, int height) {
        this.identifier = identifier;
        this.title = title;
        this.icon = icon;
        this.height = height;
    }

    @Override
    public CategoryIdentifier<? extends SkyblockRecipeDisplay> getCategoryIdentifier() {
        // The identifier must equal the one a SkyblockRecipeDisplay returns from
        // getCategoryIdentifier for its displays to be grouped here.
        return CategoryIdentifier.of(identifier);
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public Renderer getIcon() {
        return EntryStacks.of(icon);
    }

    @Override
    public int getDisplayHeight() {
        return height;
    }

    @Override
    public int getDisplayWidth(SkyblockRecipeDisplay display) {
        // The display's layouts centre on bounds.getWidth(), so at this width half the width is
        // 80. For example, the crafting grid starts at x = 80 - 58 = 22.
        return 160;
    }

    @Override
    public List<Widget> setupDisplay(SkyblockRecipeDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        // The recipe base is added first, so the slots and labels come after it in the widget
        // list.
        widgets.add(Widgets.createRecipeBase(bounds));
        // SlotSpec coordinates are relative to the bounds, hence the offset by bounds.getX() and
        // getY().
        for (SkyblockRecipeDisplay.SlotSpec spec : display.slots(bounds.getWidth(), bounds.getHeight())) {
            Slot slot = Widgets.createSlot(new Point(bounds.getX() + spec.x(), bounds.getY() + spec.y()))
                .backgroundEnabled(true)
                .entry(EntryStacks.of(spec.stack()));
            // The displays set the output flag only on their result slot, so each other slot
            // becomes an input.
            if (spec.output()) {
                slot.markOutput();
            } else {
                slot.markInput();
            }
            widgets.add(slot);
        }

        widgets.add(Widgets.createArrow(new Point(bounds.getX() + display.arrowX(bounds.getWidth()), bounds.getY() + display.arrowY(bounds.getHeight()))));
        String duration = display.durationText();
        if (!duration.isEmpty()) {
            // The duration label sits 4 px right of the arrow's corner and 12 px above it.
            widgets.add(Widgets.createLabel(
                new Point(bounds.getX() + display.arrowX(bounds.getWidth()) + 4, bounds.getY() + display.arrowY(bounds.getHeight()) - 12),
                Component.literal(duration)));
        }

        String extra = display.extraText();
        if (extra != null && !extra.isBlank()) {
            // Extra text is centred horizontally 24 px below the centre. The crafting layout lifts
            // its grid 5 px when such text exists.
            widgets.add(Widgets.createLabel(new Point(bounds.getCenterX(), bounds.getCenterY() + 24), Component.literal(extra)));
        }

        return widgets;
    }
}
