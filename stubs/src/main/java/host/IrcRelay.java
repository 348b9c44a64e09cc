// Stand-in for the mod's IRC relay server (a server the mod talks to, not served here): relays each packet a client
// sends to the other connected clients and answers the player-list request. Packets are JSON objects, one per line.
// Start: java -cp ... host.IrcRelay [port] (default 25566, the client's default setting skydiao.irc.address=localhost:25566).
package host;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class IrcRelay implements Closeable {
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    /** Listens on this machine; port 0 takes a free port. */
    public IrcRelay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "irc-relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Client client = new Client(server.accept());
                Thread thread = new Thread(() -> serve(client), "irc-relay-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Asks the client to authenticate, then relays its packets once it has joined; its leave goes out when it goes. */
    private void serve(Client client) {
        JsonObject auth = new JsonObject();
        auth.addProperty("packetType", "auth");
        auth.addProperty("message", UUID.randomUUID().toString());
        client.send(auth);
        try (client.socket; BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                String type = packet.has("packetType") ? packet.get("packetType").getAsString() : "";
                if (type.equals("join")) {
                    client.join = packet;
                    clients.add(client);
                }
                if (client.join == null) continue;
                if (type.equals("get_players")) client.send(playerList());
                else relay(client, packet);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not a packet: it is dropped
        } finally {
            if (clients.remove(client)) {
                JsonObject leave = new JsonObject();
                leave.addProperty("packetType", "leave");
                leave.add("sender", client.join.get("sender"));
                leave.add("senderUUID", client.join.get("senderUUID"));
                relay(client, leave);
            }
        }
    }

    private void relay(Client from, JsonObject packet) {
        for (Client client : clients) {
            if (client != from) client.send(packet);
        }
    }

    private JsonObject playerList() {
        JsonArray players = new JsonArray();
        for (Client client : clients) {
            JsonObject player = new JsonObject();
            player.add("name", client.join.get("sender"));
            player.add("uuid", client.join.get("senderUUID"));
            player.add("clientVersion", client.join.get("message"));
            player.addProperty("offline", client.join.has("offline") && client.join.get("offline").getAsBoolean());
            players.add(player);
        }
        JsonObject list = new JsonObject();
        list.add("players", players);
        JsonObject packet = new JsonObject();
        packet.addProperty("packetType", "get_players");
        packet.addProperty("message", list.toString());
        return packet;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Client client : clients) client.socket.close();
    }

    private static class Client {
        private final Socket socket;
        private final PrintWriter out;
        private JsonObject join;

        private Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        private synchronized void send(JsonObject packet) {
            out.println(packet);
        }
    }

    public static void main(String[] args) throws Exception {
        IrcRelay relay = new IrcRelay(args.length > 0 ? Integer.parseInt(args[0]) : 25566);
        System.out.println("IRC relay listening on localhost:" + relay.getPort());
        Thread.currentThread().join();
    }
}
