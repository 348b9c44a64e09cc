// Stand-in for Minecraft's ClickEvent (host program, not rebuilt): what a click on a chat line does.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }
}
