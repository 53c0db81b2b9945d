// Stand-in for CraftBukkit v1_8_R3: a scoreboard's teams (a player is in at most one team of a board).
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class CraftScoreboard implements Scoreboard {
    final Map<String, CraftTeam> teams = new LinkedHashMap<>();

    @Override
    public Team registerNewTeam(String name) {
        // Unlike CraftBukkit, this stub puts no 16-character limit on team names.
        if (name == null || teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        CraftTeam team = new CraftTeam(this, name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Team getTeam(String teamName) {
        if (teamName == null) throw new IllegalArgumentException("Team name cannot be null");
        return teams.get(teamName);
    }

    @Override
    public Team getPlayerTeam(OfflinePlayer player) {
        for (CraftTeam t : teams.values()) if (t.hasPlayer(player)) return t;
        return null;
    }

    @Override
    public Set<Team> getTeams() { return new HashSet<>(teams.values()); }
}
