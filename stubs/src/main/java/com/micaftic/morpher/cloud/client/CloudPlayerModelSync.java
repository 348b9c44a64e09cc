// Stand-in for the Morpher mod's CloudPlayerModelSync (optional mod, not served here): forgets a remote player's model; nothing is kept here.
package com.micaftic.morpher.cloud.client;

import net.minecraft.world.entity.player.Player;

public class CloudPlayerModelSync {
    public static void clearRemote(Player player) {
    }
}
