/*
 * Watches incoming game chat and turns an ability-ready line into a large on-screen title.
 * registerListeners hooks onMessage into the game message event. onMessage first checks the config
 * toggle and the mining location, then strips color codes and looks for the ready phrase.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.mining;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.hud.XSDHUD;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class MiningAbilitiesReadyListener extends AbstractMiningListener {
	@Override
	public String getListenerName() {
		return "MiningAbilitiesReadyListener";
	}
	
	@Override
	public void registerListeners() {
		ClientReceiveMessageEvents.GAME.register(this::onMessage);
	}
	
	private final Pattern pattern = Pattern.compile("(.*) is now available!");
	
	private void onMessage(Component message, boolean overlay) {
		if (!ConfigManager.miningAbilitiesAvaliableTitle.getValue() || !isInMiningIsland()) {
			return;
		}
		// find() accepts the phrase anywhere in the line, and group 1 takes all text before it:
		// "Mining Speed Boost is now available!" yields "Mining Speed Boost".
		Matcher matcher = pattern.matcher(ToolList.getInstance().deleteColorCode(message.getString()));
		if (matcher.find()) {
			XSDHUD.bigTitle.updateTitleMsg("§6" + matcher.group(1) + "§a技能就绪!", 3000L);
		}
	}
}
