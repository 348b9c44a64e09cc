// Stand-in for Minecraft's client (host program, not rebuilt): the fields and calls this project uses; tasks run on the tick.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private User user;
    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void schedule(Runnable task) {
        tasks.add(task);
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
    }

    /** Runs the tasks handed to execute/schedule; the host calls it each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
