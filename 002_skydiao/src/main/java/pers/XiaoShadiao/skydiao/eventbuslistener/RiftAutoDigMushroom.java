/*
 * Left-clicks once for the player when the option is on, the held item's Skyblock id is
 * FARMING_WAND, and the crosshair targets a red mushroom block. Each click is announced in chat
 * and followed by a cooldown before the next check.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.playerinput.InputSimulator;

public class RiftAutoDigMushroom extends AbstractListener{

    @Override
    public String getListenerName() {
        return "RiftAutoDigMushroom";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onStartClientTick);
    }

    /**
     * Ticks left to wait after a click. It only counts down while a player and level exist and the
     * option is on, so the cooldown pauses otherwise.
     */
    private int cdTick = 0;

    private void onStartClientTick(Minecraft minecraft) {
        if(minecraft.player == null || minecraft.level == null)return;
        if(!ConfigManager.riftAutoDigMushroom.getValue())return;

        if(cdTick > 0){
            cdTick--;
            return;
        }

        // Any failed condition returns without setting the cooldown, so the check runs again next
        // tick.
        if("FARMING_WAND".equals(ToolList.getInstance().tryGetSkyblockItemId(minecraft.player.getMainHandItem()))){
            if(minecraft.hitResult instanceof BlockHitResult blockHitResult){
                if(blockHitResult.getType() == HitResult.Type.BLOCK) {
                    if(minecraft.level.getBlockState(blockHitResult.getBlockPos()).is(Blocks.RED_MUSHROOM)){
                        InputSimulator.singleLeftClick();
                        ToolList.printChatMessage(Component.literal("§a[云鹤] 云鹤自动帮你进行了点击。"));
                        // Ten ticks is half a second at the standard 20 ticks per second.
                        cdTick = 10;
                    }
                }
            }
        }
    }
}
