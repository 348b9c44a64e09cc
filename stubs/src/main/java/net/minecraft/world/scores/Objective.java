// Stand-in for Minecraft's Objective (host program, not rebuilt): a named score list.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private final String name;
    private final Component displayName;

    public Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
