// Stand-in for Fabric API's FabricClientCommandSource (host library, not served here): the host hands it to client commands.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    void sendError(Component message);
}
