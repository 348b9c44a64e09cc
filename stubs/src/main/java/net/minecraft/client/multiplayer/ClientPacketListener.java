// Stand-in for Minecraft's ClientPacketListener (host program, not rebuilt): sends chat and commands to the server,
// client commands first going through the client command dispatcher, as Fabric's command API does.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;

public class ClientPacketListener {
    /** Runs a command on the client; true when the client took it. The example host sets it. */
    public static Predicate<String> clientCommands = _ -> false;
    /** Every chat line or command sent to the server, commands with their leading '/'. */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    /** Told of each recipe sync the client handles (REI reloads on it). */
    public static Runnable onRecipesUpdated = () -> {};

    public void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet) {
        onRecipesUpdated.run();
    }

    public void sendChat(String message) {
        toServer(message);
    }

    public void sendCommand(String command) {
        if (!clientCommands.test(command)) toServer("/" + command);
    }

    private void toServer(String line) {
        sent.add(line);
        System.out.println("[to server] " + line);
    }

    /** The entries of the player list (tab), in the order the server added them. */
    public final List<PlayerInfo> listedPlayers = new ArrayList<>();

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers;
    }
}
