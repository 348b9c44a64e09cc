/*
 * Switches loadouts when the player enters or leaves a mineshaft. Each client tick compares the
 * current mineshaft state with the stored one. On a change it stores the new state and schedules a
 * task, delayed by 20, that reads the enter or exit loadout index from config.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.mining;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

public class ShaftHOTMSwitchListener extends AbstractMiningListener {
	/**
	 * Starts false, so a first tick already inside a mineshaft counts as entering.
	 */
	private boolean isInShaft;
	
	@Override
	public String getListenerName() {
		return "ShaftHOTMSwitchListener";
	}
	
	@Override
	public void registerListeners() {
		ClientTickEvents.START_CLIENT_TICK.register(this::onTick);
	}
	
	private void onTick(Minecraft mc) {
		boolean nowInShaft = isInMineshaft();
		if(nowInShaft != isInShaft){
			isInShaft = nowInShaft;
			// The delayed task captures nowInShaft, so it uses the state seen at the transition.
			delayTickExecutor.delayExec(() -> {
				int index;
				if(nowInShaft){
					index = ConfigManager.mineshaftEnterLoadout.getValue();
				}else {
					index = ConfigManager.mineshaftExitLoadout.getValue();
				}
				// Indexes of zero or below skip the switch.
				if(index > 0){
					autoLoadoutListener.switchLoadout(index, null);
				}
			}, 20);
		}
	}
}
