/*
 * REI category that shows one item's wiki entry. It draws the item in a slot centered near the top
 * and a button below it that opens the item's first info entry as a URI. When the display has no
 * URL, the button is disabled and labelled as having no page. Every display uses a fixed 160 by 82
 * area.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import com.mojang.blaze3d.Blaze3D;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Button;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class WikiCategory implements DisplayCategory<WikiDisplay> {
	private static final ItemStack ICON = new ItemStack(Items.BOOK);

	@Override
	public CategoryIdentifier<? extends WikiDisplay> getCategoryIdentifier() {
		return CategoryIdentifier.of(WikiDisplay.CATEGORY_ID);
	}

	@Override
	public Component getTitle() {
		return Component.literal("Wiki");
	}

	@Override
	public Renderer getIcon() {
		return EntryStacks.of(ICON);
	}

	@Override
	public int getDisplayHeight() {
		return 82;
	}

	@Override
	public int getDisplayWidth(WikiDisplay display) {
		return 160;
	}

	@Override
	public List<Widget> setupDisplay(WikiDisplay display, Rectangle bounds) {
		List<Widget> widgets = new ArrayList<>();
		widgets.add(Widgets.createRecipeBase(bounds));
		// Subtracting 9 from the center x centers the 18-pixel slot horizontally.
		widgets.add(Widgets.createSlot(new Point(bounds.getCenterX() - 9, bounds.getY() + 8))
				.backgroundEnabled(true)
				.entry(EntryStacks.of(display.stack())));
		String url = display.url();
		// The button is 100 wide, so it starts 50 left of center. Its offset of 38 places it below
		// the slot.
		Button button = Widgets.createButton(new Rectangle(bounds.getCenterX() - 50, bounds.getY() + 38, 100, 20),
				url == null ? Component.literal("无 Wiki 页面") : Component.literal("打开 Wiki"));
		// Clicking a disabled button does nothing, and the click handler checks for null again on
		// its own.
		button.setEnabled(url != null);
		button.setOnClick(widget -> {
			if (url != null) {
				// An info entry that is plain text rather than a valid URI opens nothing.
				try {
					Blaze3D.openUri(URI.create(url));
				} catch (IllegalArgumentException ignored) {
				}
			}
		});
		widgets.add(button);
		return widgets;
	}
}
