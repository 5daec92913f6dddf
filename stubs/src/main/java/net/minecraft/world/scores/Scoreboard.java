// Plain stand-in of the host API for cyrator.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and each member's team by scoreboard name (an entity's UUID string, a player's name). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public synchronized PlayerTeam m_83489_(String name) { return teams.get(name); }
    public synchronized PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }
    public synchronized boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        if (old != null) m_83495_(player, old);
        teamsByPlayer.put(player, team);
        return team.members().add(player);
    }
    public synchronized void m_83495_(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        team.members().remove(player);
    }
    public synchronized PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
}
