// Stand-in for Minecraft's PlayerTeam (host program, not rebuilt): a team whose prefix and suffix frame its members' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix;
    }

    public static Component formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name;
        return Component.empty().append(team.prefix).append(name).append(team.suffix);
    }
}
