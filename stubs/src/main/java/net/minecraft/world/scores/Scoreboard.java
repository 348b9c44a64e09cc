// Stand-in for Minecraft's Scoreboard (host program, not rebuilt): objectives, their scores and the teams of score holders.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displayed.put(slot, objective);
    }

    public void setScore(Objective objective, String owner, int value) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, value);
    }

    public List<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> entries = new ArrayList<>();
        scores.getOrDefault(objective, Map.of()).forEach((owner, value) -> entries.add(new PlayerScoreEntry(owner, value)));
        return entries;
    }

    /**
     * Only the owner's team is recorded, whereas Minecraft also updates the team's member list and
     * returns whether the player was added.
     */
    public void addPlayerToTeam(String owner, PlayerTeam team) {
        teams.put(owner, team);
    }

    public PlayerTeam getPlayersTeam(String owner) {
        return teams.get(owner);
    }
}
