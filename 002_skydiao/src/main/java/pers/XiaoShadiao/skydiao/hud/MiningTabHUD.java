/*
 * Shows Mineshaft pity progress parsed from the tab list, as a title, a current/maximum count, a
 * fill bar and the amount left. A client tick handler re-reads the tab list on every fifth player
 * tick while enabled and stores the result in one field. Render only draws that field, or the
 * preview data on the edit screen. Leaving Skyblock, turning the option off or changing level
 * clears the field, so a stale bar is never drawn.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.tab.MiningTabData;
import pers.XiaoShadiao.skydiao.utils.tab.TabReader;

/**
 * In-game Mineshaft pity display read from the tab list.
 */
public class MiningTabHUD extends XSDHUD {
    /**
     * Width in pixels of the bar; the right-aligned count also ends at this edge.
     */
    private static final int BAR_WIDTH = 142;

    /**
     * Null until a read succeeds and after any reset; render draws nothing while it is null.
     */
    private MiningTabData.MineshaftProgress progress;

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "mining_tab_hud"), this);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> progress = null);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if(!isEnabled()) {
                progress = null;
                return;
            }

            // isEnabled has already checked that a player exists, so tickCount can be read here.
            // The % 5 test limits tab parsing to one tick in five.
            if(client.player.tickCount % 5 != 0) return;

            progress = MiningTabData.read(TabReader.getOrderedNoColorLines()).mineshaft();
        });
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        if(!isEditScreen && !isEnabled()) return;

        MiningTabData.MineshaftProgress display = isEditScreen ? MiningTabData.PREVIEW.mineshaft() : progress;
        if(display == null) return;

        int x = 8;
        int y = context.guiHeight() / 2 - 20;
        context.text(mc.font, "Mineshaft Pity", x, y, 0xFF55FFFF, true);

        // Locale.ROOT with %,d always groups digits with commas, so 12345 is shown as 12,345 on
        // every client locale.
        String value = String.format(Locale.ROOT, "%,d/%,d", display.current(), display.maximum());
        context.text(mc.font, value, x + BAR_WIDTH - mc.font.width(value), y, 0xFFFFFFFF, true);

        // Rounded to whole pixels: a fraction of 0.5 fills 71 of the 142px.
        int fill = Math.round(display.fraction() * BAR_WIDTH);
        context.fill(x, y + 11, x + BAR_WIDTH, y + 16, 0xAA222222);
        // A fill that rounds to 0 draws nothing, leaving only the dark background strip.
        if(fill > 0) context.fill(x, y + 11, x + fill, y + 16, 0xFF55FFFF);

        String remaining = String.format(Locale.ROOT, "%,d to pity", display.remaining());
        context.text(mc.font, remaining, x, y + 19, 0xFFAAAAAA, true);
    }

    private boolean isEnabled() {
        return ConfigManager.miningTabHUD.getValue()
                && mc.player != null
                && StatusManager.get().isInSkyblock();
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public String getHudName() {
        return "MiningTabHUD";
    }
}
