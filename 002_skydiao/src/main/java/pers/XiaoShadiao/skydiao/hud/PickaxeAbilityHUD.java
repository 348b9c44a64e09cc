/*
 * Shows pickaxe ability lines parsed from the tab list under a "Pickaxe Ability" title, below the
 * Mineshaft pity display. The tick handler passes freshly read lines and the current time to a
 * PickaxeAbilityCountdown at most once every five seconds. Render asks that countdown for its
 * lines at the current time, or uses the preview data in the editor. When the HUD is disabled or
 * the level changes, the countdown gets an empty list and the sync timer is cleared.
 */
package pers.XiaoShadiao.skydiao.hud;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.tab.MiningTabData;
import pers.XiaoShadiao.skydiao.utils.tab.PickaxeAbilityCountdown;
import pers.XiaoShadiao.skydiao.utils.tab.TabReader;

public class PickaxeAbilityHUD extends XSDHUD {
    /**
     * Wall-clock gap between tab reads, measured with Util.getMillis instead of ticks.
     */
    private static final long TAB_SYNC_INTERVAL_MILLIS = 5000L;

    private final PickaxeAbilityCountdown countdown = new PickaxeAbilityCountdown();
    /**
     * Time of the next allowed read; 0 means read on the next enabled tick.
     */
    private long nextTabSyncMillis;

    @Override
    public void runRegister() {
        HudElementRegistry.addFirst(Identifier.fromNamespaceAndPath("skydiao", "pickaxe_ability_hud"), this);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> resetCountdown());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if(!isEnabled()) {
                resetCountdown();
                return;
            }

            long now = Util.getMillis();
            // For example, after a sync at 10000 ms, ticks before 15000 ms return here without
            // touching the tab list.
            if(now < nextTabSyncMillis) return;

            countdown.sync(MiningTabData.read(TabReader.getOrderedNoColorLines()).pickaxeAbility(), now);
            nextTabSyncMillis = now + TAB_SYNC_INTERVAL_MILLIS;
        });
    }

    private void resetCountdown() {
        // An empty list with time 0 empties the countdown's input. Zeroing the deadline makes the
        // next enabled tick sync at once, because any current time is at least 0.
        countdown.sync(List.of(), 0L);
        nextTabSyncMillis = 0L;
    }

    @Override
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen) {
        if(!isEditScreen && !isEnabled()) return;

        List<String> lines = isEditScreen ? MiningTabData.PREVIEW.pickaxeAbility() : countdown.lines(Util.getMillis());
        if(lines.isEmpty()) return;

        int x = 8;
        // Starts 13px below the centre line; the Mineshaft display above it starts 20px above that
        // line.
        int y = context.guiHeight() / 2 + 13;
        context.text(mc.font, "Pickaxe Ability", x, y, 0xFFFFCC55, true);

        for(String line : lines) {
            // Each ability line goes 10px below the previous one, starting one row under the
            // title.
            y += 10;
            context.text(mc.font, line, x, y, 0xFFFFFFFF, true);
        }
    }

    private boolean isEnabled() {
        return ConfigManager.pickaxeAbilityHUD.getValue()
                && mc.player != null
                && StatusManager.get().isInSkyblock();
    }

    @Override
    public void renderEffect(GuiGraphicsExtractor context, DeltaTracker tickCounter, boolean isEditScreen, HudOffsetAndScale settings) {
    }

    @Override
    public String getHudName() {
        return "PickaxeAbilityHUD";
    }
}
