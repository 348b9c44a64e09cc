/*
 * Watches every incoming game message, including ones another handler has canceled, for the
 * Autopet announcement. It pulls out the pet name and, for five seconds, shows it in the username
 * slot of the dynamic spot HUD and also replaces the mod name slot.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.hud.DynamicSpotHUD;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class AutoPetToDynamicSpotListener extends AbstractListener {

    @Override
    public String getListenerName() {
        return "AutoPetToDynamicSpotListener";
    }

    @Override
    public void registerListeners() {
        ClientReceiveMessageEvents.GAME.register(this::onChat);
        // Registering on GAME_CANCELED as well means the pet still appears when another listener
        // has suppressed the chat line.
        ClientReceiveMessageEvents.GAME_CANCELED.register(this::onChat);
    }

    private void onChat(Component message, boolean overlay) {
        // The pet name is the text between the fixed prefix and "§e!". The code treats a blank
        // result as "not an Autopet message".
        String pet = ToolList.getInstance().getMidOfText(message.getString(), "§cAutopet §eequipped your ", "§e!");
        if(!pet.isBlank()){
            DynamicSpotHUD.replaceIdlePart(
                    DynamicSpotHUD.USERNAME_PART_ID,
                    DynamicSpotHUD.iconPart(null, DynamicSpotHUD.statusIcon("autopet"),
                            0xFFFFFFFF, DynamicSpotHUD.textPart(null,
                                    "§cAutopet §r➜ "+pet, 0xFFFFFFFF, null)),
                    5_000L);
            DynamicSpotHUD.replaceIdlePart(
                    DynamicSpotHUD.MOD_NAME_PART_ID,
                    null,
                    5_000L);
        }
    }
}
