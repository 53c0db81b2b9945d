// Stand-in for the Bukkit 1.8 API: a scoreboard (here: its teams).
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.OfflinePlayer;

public interface Scoreboard {
    Team registerNewTeam(String name) throws IllegalArgumentException;

    Team getTeam(String teamName) throws IllegalArgumentException;

    Team getPlayerTeam(OfflinePlayer player) throws IllegalArgumentException;

    Set<Team> getTeams();
}
