// Stand-in for REI's DisplayCategory (not served here): a recipe view's title, icon, size and widgets.
package me.shedaniel.rei.api.client.registry.display;

import java.util.List;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();

    Component getTitle();

    Renderer getIcon();

    default int getDisplayHeight() {
        return 66;
    }

    default int getDisplayWidth(T display) {
        return 150;
    }

    default List<Widget> setupDisplay(T display, Rectangle bounds) {
        return List.of(Widgets.createRecipeBase(bounds));
    }

    default Identifier getIdentifier() {
        return getCategoryIdentifier().getIdentifier();
    }
}
