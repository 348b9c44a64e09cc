// Stand-in for Minecraft's ConfirmScreen (host program, not rebuilt): asks a yes/no question and hands the answer to its callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    /** A yes and a no button, each handing its answer to the callback. */
    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Yes"), button -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(Component.literal("No"), button -> callback.accept(false)).build());
    }
}
