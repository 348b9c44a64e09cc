/*
 * Adds a Chocolate Factory button to slot 16 of the six-row "SkyBlock Menu" container. Render and
 * click hooks are attached when such a screen opens and are bound to that screen. The render hook
 * swaps a black pane there for a cookie icon. The click hook sends /chocolatefactory on a right
 * click over that slot with nothing carried, and only while the slot still holds that exact icon.
 * The icon field is shared state that lets the click hook recognize a stack the render hook
 * placed.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.mixin.client.MixinAbstractContainerScreenPosGetter;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class ChocolateFactoryShortcut extends AbstractListener {

    private static final int SHORTCUT_SLOT = 16;

    /**
     * Kept across screens and rebuilt when missing or empty; in the dev environment it is rebuilt
     * every frame.
     */
    private ItemStack icon;

    @Override
    public String getListenerName() {
        return "ChocolateFactoryShortcut";
    }

    @Override
    public void registerListeners() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof ContainerScreen containerScreen)) {
                return;
            }
            if (containerScreen.getMenu().getRowCount() != 6 || !"SkyBlock Menu".equals(screen.getTitle().getString())) {
                return;
            }

            ScreenEvents.afterExtract(screen).register((s, context, mouseX, mouseY, dt) -> renderShortcut(containerScreen, context, mouseX, mouseY));
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> allowMouseClick(containerScreen, event));
        });
    }

    private void renderShortcut(ContainerScreen screen, GuiGraphicsExtractor context, int mouseX, int mouseY) {
        // Without requireIcon, this also passes for an empty slot, but only a black pane is
        // replaced below.
        if (!hasShortcut(screen, false)) {
            return;
        }

        Slot slot = screen.getMenu().getSlot(SHORTCUT_SLOT);
        if (ToolList.getInstance().isDevEnvironment() || icon == null || icon.isEmpty()) {
            icon = new ItemStack(Items.COOKIE);
            icon.set(DataComponents.CUSTOM_NAME, Component.literal("§6Chocolate Factory"));
            var lore = List.of(
                    Component.literal("Click to enter Chocolate Factory"),
                    Component.empty(),
                    Component.literal("§7Button From SkyDiao"));
            // The same list is given as both the lines and the styled lines.
            icon.set(DataComponents.LORE, new ItemLore(lore, lore));
        }

        if (slot.getItem().is(Items.STAINED_GLASS_PANE.black())) {
            slot.set(icon);
        }
    }

    private boolean allowMouseClick(ContainerScreen screen, MouseButtonEvent event) {
        // Button 1 is a right click. Returning true lets the screen handle the click as usual.
        if (event.button() != 1 || !screen.getMenu().getCarried().isEmpty()) {
            return true;
        }
        if (!hasShortcut(screen, true)) {
            return true;
        }

        Slot slot = screen.getMenu().getSlot(SHORTCUT_SLOT);
        MixinAbstractContainerScreenPosGetter acc = (MixinAbstractContainerScreenPosGetter) screen;
        // Slot coordinates are relative to the container, so the screen's left and top offsets,
        // read through the mixin accessor, are added.
        if (!isOverSlot(event.x(), event.y(), acc.getLeftPos() + slot.x, acc.getTopPos() + slot.y)) {
            return true;
        }

        ToolList.sendChatMessage("/chocolatefactory");

        // Returning false stops the screen from handling the click, so the slot is not clicked as
        // well.
        return false;
    }

    private boolean hasShortcut(ContainerScreen screen, boolean requireIcon) {
        if (!ConfigManager.chocolateFactoryShortcut.getValue()) {
            return false;
        }

        if (!StatusManager.get().isInSkyblock()) {
            return false;
        }

        var slotStack = screen.getMenu().getSlot(SHORTCUT_SLOT).getItem();
        // With requireIcon, the slot must hold this exact icon instance. Without it, the slot must
        // be empty or hold an unnamed black pane.
        return requireIcon
                ? slotStack == icon
                : slotStack.isEmpty() || (slotStack.is(Items.STAINED_GLASS_PANE.black()) && slotStack.getHoverName().getString().isBlank());
    }

    private boolean isOverSlot(double mouseX, double mouseY, int slotX, int slotY) {
        // The hit area runs from one pixel before the slot to 17 pixels after its origin,
        // excluding the end. For slotX 8, that gives mouse x from 7 up to 25.
        return mouseX >= slotX - 1 && mouseX < slotX + 17 && mouseY >= slotY - 1 && mouseY < slotY + 17;
    }
}
