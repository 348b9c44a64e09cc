// Stand-in for Minecraft's ClientPacketListener (host program, not rebuilt): sends chat and commands to the server,
// client commands first going through the client command dispatcher, as Fabric's command API does.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ClientPacketListener {
    /** Runs a command on the client; true when the client took it. The example host sets it. */
    public static Predicate<String> clientCommands = _ -> false;
    /** Every chat line or command sent to the server, commands with their leading '/'. */
    public final List<String> sent = new ArrayList<>();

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
}
