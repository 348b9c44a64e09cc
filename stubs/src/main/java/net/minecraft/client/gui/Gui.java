// Stand-in for Minecraft's Gui (host program, not rebuilt): holds the open screen and the chat lines shown.
package net.minecraft.client.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    /** Every line shown in chat, oldest first. */
    public final List<Component> chatLines = new CopyOnWriteArrayList<>();

    private final net.minecraft.client.resources.SplashManager splashManager = new net.minecraft.client.resources.SplashManager();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Gui(Minecraft minecraft, Hud hud, net.minecraft.client.renderer.state.gui.GuiRenderState renderState) {
        this(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.remove(this.screen).invoker().onRemove(this.screen);
        }
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    /** Shows a line in chat; the example host prints it. */
    public void addChatMessage(Component message) {
        chatLines.add(message);
        System.out.println("[chat] " + message.getString());
    }
}
