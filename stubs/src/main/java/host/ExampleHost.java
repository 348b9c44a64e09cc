// Example host (stand-in for Fabric Loader starting Minecraft, not rebuilt): loads the mods named by each fabric.mod.json
// on the class path, joins a server with one player in one level, runs the client tick 20 times a second and reads
// standard input: "/command" typed into chat, "chat TEXT" a game chat line from the server, "bar TEXT" an action-bar line,
// "click TEXT" a click on the button of the open screen whose label holds TEXT.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.shedaniel.rei.ReiHost;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public class ExampleHost {
    public final Minecraft mc;
    public final ClientPacketListener connection = new ClientPacketListener();
    private final FabricClientCommandSource source;

    private ExampleHost(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        mc = new Minecraft(gameDir.toFile(), new User(System.getProperty("skydiao.user", "Player"), UUID.nameUUIDFromBytes(new byte[0])));
        source = error -> mc.gui.addChatMessage(error);
        ClientPacketListener.clientCommands = this::runClientCommand;
    }

    /** Starts the mods on the class path and joins the server, as the game does at start. */
    public static ExampleHost start(Path gameDir) {
        ExampleHost host = new ExampleHost(gameDir);
        host.runEntrypoints("main", ModInitializer.class);
        host.runEntrypoints("client", ClientModInitializer.class);
        // REI, when installed, loads its plugins after the mods start
        ReiHost.start(host.runEntrypoints("rei_common", REICommonPlugin.class), host.runEntrypoints("rei_client", REIClientPlugin.class));
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
        ClientCommandManager.setActiveDispatcher(dispatcher);
        host.changeLevel(new ClientLevel());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(host.connection, new PacketSenderImpl(), host.mc);
        return host;
    }

    /** Creates each entrypoint of this kind that a fabric.mod.json names and calls it. */
    public <T> List<T> runEntrypoints(String kind, Class<T> type) {
        List<T> created = new ArrayList<>();
        try {
            // Mods are found only as fabric.mod.json resources on the class path; Fabric Loader
            // also loads mod jars from the mods folder.
            for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var in = url.openStream()) {
                    JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(kind)) continue;
                    for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                        // Only plain class names with a no-argument constructor work; Fabric also
                        // accepts object entries with an adapter and Class::field or Class::method
                        // references.
                        Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                        created.add(type.cast(entrypoint));
                        if (entrypoint instanceof ModInitializer m && kind.equals("main")) m.onInitialize();
                        if (entrypoint instanceof ClientModInitializer c && kind.equals("client")) c.onInitializeClient();
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the mods", e);
        }
        return created;
    }

    /** The server moves the player into a new level. */
    public void changeLevel(ClientLevel level) {
        mc.level = level;
        mc.player = new LocalPlayer(level, connection);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(mc, level);
    }

    /** One client tick. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
        mc.runTasks();
        // Only the screen and the tick events run; the level and its entities are not ticked as in
        // the game.
        net.minecraft.client.gui.screens.Screen screen = mc.gui.screen();
        if (screen != null) {
            screen.tick();
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.afterTick(screen).invoker().afterTick(screen);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** The server sends a game chat line (overlay false) or an action-bar line (overlay true). */
    public void receive(String text, boolean overlay) {
        Component message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(Component.literal(text), overlay);
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
            ClientReceiveMessageEvents.GAME_CANCELED.invoker().onReceiveGameMessageCanceled(message, overlay);
            return;
        }
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        // Action-bar lines go nowhere after the events, where the game shows them above the
        // hotbar.
        if (!overlay) mc.gui.addChatMessage(message);
    }

    /** One line of input: a typed chat line or command, or a line from the server. */
    public void input(String line) {
        if (line.startsWith("chat ")) receive(line.substring(5), false);
        else if (line.startsWith("bar ")) receive(line.substring(4), true);
        else if (line.startsWith("/")) mc.player.connection.sendCommand(line.substring(1).trim());
        else if (line.startsWith("click ")) {
            if (mc.gui.screen() != null) click(mc.gui.screen().children(), line.substring(6));
        }
        else if (!line.isBlank()) mc.player.connection.sendChat(line);
    }

    /** The player clicks the first active button on the open screen whose label contains the text. */
    private boolean click(List<? extends GuiEventListener> children, String text) {
        for (GuiEventListener child : children) {
            if (child instanceof Button button && button.active && button.getMessage().getString().contains(text)) {
                // Calls onPress directly, so no mouse event, click sound or visible check happens
                // as with a real click.
                button.onPress();
                return true;
            }
            if (child instanceof ContainerEventHandler container && click(container.children(), text)) return true;
        }
        return false;
    }

    private boolean runClientCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommandManager.getActiveDispatcher();
        if (dispatcher == null || dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) return false;
        try {
            // Only syntax errors reach chat; any other exception from a command propagates, where
            // Fabric also reports it as a chat error.
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(Component.literal(e.getMessage()));
        }
        return true;
    }

    private static class PacketSenderImpl implements net.fabricmc.fabric.api.networking.v1.PacketSender {
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = start(Path.of(args.length > 0 ? args[0] : "run"));
        ScheduledExecutorService clientThread = Executors.newSingleThreadScheduledExecutor();
        // An exception in a tick cancels all later ticks, as ScheduledExecutorService does, where
        // the game would crash with a report.
        clientThread.scheduleAtFixedRate(host::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String typed = line;
            CountDownLatch done = new CountDownLatch(1);
            host.mc.execute(() -> {
                host.input(typed);
                done.countDown();
            });
            done.await();
        }
        clientThread.shutdown();
        clientThread.awaitTermination(1, TimeUnit.SECONDS);
        System.exit(0);
    }
}
