/*
 * Draws the arrow type selected in the quiver beside the crosshair, as an optional item icon, a
 * cyan count prefix and the arrow name in its own colour. All of the data comes from
 * QuiverTracker, which runRegister initialises before adding the element. When the player wears
 * skeleton master armor or the amount is unknown, the count is left out and the name is shown
 * without pluralising.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.quiver.QuiverTracker;

public class QuiverHUD extends XSDHUD {
    @Override
    public void runRegister() {
        // Initialises the tracker before the element is registered, so render calls always find it
        // set up.
        QuiverTracker.init();
        HudElementRegistry.addFirst(
                Identifier.fromNamespaceAndPath("skydiao", "quiver_hud"), this
        );
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        // isEditScreen is never read, so these checks also apply in the editor and the element
        // appears there only under the same conditions.
        if (!ConfigManager.quiverHUD.getValue()) return;
        if (!ToolList.isInSkyblock()) return;
        if (mc.player == null) return;
        if (!QuiverTracker.shouldShow()) return;

        String name = QuiverTracker.getArrowType();
        // An empty arrow type draws nothing, not even the icon.
        if (name.isEmpty()) return;
        int amount = QuiverTracker.getArrowAmount();
        boolean wearingArmor = QuiverTracker.isWearingSkeletonMaster();
        boolean unknownAmount = !QuiverTracker.isAmountKnown();
        // In this compact mode only the bare name is drawn, without a count prefix.
        boolean compactQuestion = wearingArmor || unknownAmount;

        int startX = context.guiWidth() / 2 + 50;
        int startY = context.guiHeight() / 2 + 70;

        int textX = startX;
        // Text sits 4px below the icon's top edge and moves 18px right when the icon is shown.
        int textY = startY + 4;

        if (ConfigManager.quiverHUDShowIcon.getValue()) {
            ItemStack icon = QuiverTracker.getArrowIcon();
            context.item(mc.player, icon, startX, startY, 0);
            textX = startX + 18;
        }

        String displayName = pluralize(name, amount);
        // "NONE", in any letter case, is never pluralised, so no "NONEs" appears.
        if (name.equalsIgnoreCase("NONE") || compactQuestion) displayName = name;

        int color = QuiverTracker.getArrowColor();
        if (compactQuestion) {
            context.text(mc.font, displayName, textX, textY, color, true);
        } else {
            // For example, 1024 arrows gives the prefix "1,024x ". The name is drawn right after
            // the prefix's measured width, so the two colours join without a gap.
            String prefix = format(amount) + "x ";
            context.text(mc.font, prefix, textX, textY, 0xFF55FFFF, true);
            int nameX = textX + mc.font.width(prefix);
            context.text(mc.font, displayName, nameX, textY, color, true);
        }
    }

    /**
     * Any amount other than 1, including 0, gets an s unless the name already ends in s. So 64 of
     * "Flint Arrow" gives "Flint Arrows", while "Glue Arrows" stays as it is.
     */
    private static String pluralize(String name, int amount) {
        if (amount == 1) return name;
        if (name.endsWith("s")) return name;
        return name + "s";
    }

    private static String format(int value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public @Nullable String getHudName() {
        return "ArrowHUD";
    }
}
