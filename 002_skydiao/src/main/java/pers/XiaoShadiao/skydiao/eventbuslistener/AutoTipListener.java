/*
 * Every 12000 counted client ticks it sends "/tip all" and shows a three-second "AutoTip
 * Triggered" notice in the TPS slot of the HUD. It also raises a flag so the chat filter hides the
 * first reply that mentions tips, boosters, "nline" or 打赏. The filter then lowers the flag.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import pers.XiaoShadiao.skydiao.hud.DynamicSpotHUD;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class AutoTipListener extends AbstractListener {

    /**
     * Only ticks that pass both guards in onClientTick advance this count, so time spent without a
     * player or status does not count.
     */
    private int tickCount;
    private boolean autoTipFlag;

    @Override
    public String getListenerName() {
        return "AutoTipListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onClientTick);
        ClientReceiveMessageEvents.ALLOW_GAME.register(this::onChat);
    }

    /**
     * Returning false from ALLOW_GAME drops the message. Clearing the flag limits this to one
     * hidden message per trigger.
     */
    private boolean onChat(Component message, boolean overlay) {
        if (autoTipFlag) {
            String msgStr = message.getString();
            if (msgStr.contains("打赏") || msgStr.contains("tip") || msgStr.contains("booster") || msgStr.contains("nline")) {
                autoTipFlag = false;
                return false;
            }
        }
        return true;
    }

    private void onClientTick(Minecraft minecraft) {
        if(minecraft.player == null) return;
        if(!StatusManager.get().hasStatus()) return;
        this.tickCount++;
        // Fires when the count is an exact multiple, e.g. at 12000 and 24000, roughly ten minutes
        // apart at 20 ticks per second.
        if (this.tickCount % 12000 != 0) return;
        autoTipFlag = true;
        ToolList.sendChatMessage("/tip all");
        DynamicSpotHUD.replaceIdlePart(
                DynamicSpotHUD.TPS_PART_ID,
                DynamicSpotHUD.iconPart(Identifier.fromNamespaceAndPath("skydiao", "autotip"),
                        DynamicSpotHUD.statusIcon("refresh"), 0xFFFFFFFF,
                        DynamicSpotHUD.textPart(null, "AutoTip Triggered", 0xFFFFFFFF, null)),
                3_000L);
    }
}
