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
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.phys.HitResult;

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
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Options options = new Options();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
    private final com.mojang.renderpearl.api.device.GpuSurface windowSurface = new com.mojang.renderpearl.api.device.GpuSurface();

    public com.mojang.renderpearl.api.device.GpuSurface windowSurface() {
        return windowSurface;
    }

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    private final net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache = new net.minecraft.client.renderer.PlayerSkinRenderCache();

    public net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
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

    /**
     * Always queues, even when called on the client thread, so the task waits for runTasks;
     * Minecraft's own execute can run it at once when already on its thread.
     */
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

    /** Frames drawn in the last second; the stand-in host draws none. */
    public int getFps() {
        return 0;
    }
}
