// Stand-in for Minecraft's PlayerInfo (host program, not rebuilt): one entry of the player list (tab).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;

public class PlayerInfo {
    private final GameProfile profile;
    private Component tabListDisplayName;
    private int tabListOrder;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The text the list shows instead of the name, or null. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(Component name) {
        tabListDisplayName = name;
    }

    public int getTabListOrder() {
        return tabListOrder;
    }

    public void setTabListOrder(int order) {
        tabListOrder = order;
    }
}
