/*
 * Runs a short tick-driven sequence: select a hotbar item matching the requested SkyBlock id,
 * right-click it, then go back to the slot held before. startUseItem arms the sequence by setting
 * progressTick to 5. Each tick then counts it down, so the click comes two ticks after the switch
 * and the restore two ticks after the click.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.playerinput.InputSimulator;

public class AutoUseItemListener extends AbstractListener {

    /**
     * Zero or below means idle; 5 to 1 means a sequence is in progress.
     */
    private int progressTick = 0;
    private int lastItemIndex = -1;
    private String skyblockItemId = "";

    @Override
    public String getListenerName() {
        return "AutoUseItemListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartClientTick);
    }

    private void onStartClientTick(Minecraft client) {
        if (this.progressTick > 0) {
            // If the player or level disappears mid-sequence, it stops at once without restoring
            // the slot.
            if (client.player == null || client.level == null) {
                this.progressTick = 0;
                return;
            }
            // counts down: 5 selects the item, 3 right-clicks, 1 restores the previous slot
            progressSwitch:
            switch (this.progressTick) {
                case 5: {
                    this.lastItemIndex = client.player.getInventory().getSelectedSlot();
                    // Only hotbar slots 0 to 8 are scanned, and the first match wins. Breaking out
                    // of the switch skips the reset below, so the countdown goes on to 4.
                    for (int i = 0; i < 9; i++) {
                        if (isCorrectItem(client.player.getInventory().getItem(i))) {
                            InputSimulator.switchItem(i);
                            break progressSwitch;
                        }
                    }
                    // With no match this becomes -1 after the decrement below, which still counts
                    // as idle for startUseItem.
                    this.progressTick = 0;
                    break;
                }
                case 3: {
                    InputSimulator.singleRightClick();
                    break;
                }
                case 1: {
                    InputSimulator.switchItem(this.lastItemIndex);
                    break;
                }
            }
            // The decrement runs on every active tick, including 4 and 2, which do nothing.
            this.progressTick--;
        }
    }

    public void startUseItem(String skyblockItemId) {
        // A request made while a sequence is running is ignored rather than queued.
        if (this.progressTick <= 0) {
            this.skyblockItemId = skyblockItemId;
            this.progressTick = 5;
        }
    }

    private boolean isCorrectItem(ItemStack itemStack) {
        // In the dev environment a wooden axe matches any requested id.
        return skyblockItemId.equals(ToolList.getInstance().tryGetSkyblockItemId(itemStack)) ||
                (ToolList.getInstance().isDevEnvironment() && itemStack.is(Items.WOODEN_AXE));
    }
}
