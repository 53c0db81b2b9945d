// Stand-in for the Bukkit 1.8 API: a scoreboard team.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.OfflinePlayer;

/**
 * Bukkit's Team also has display name, prefix, suffix and friendly-fire methods, which are absent
 * here.
 */
public interface Team {
    String getName() throws IllegalStateException;

    Scoreboard getScoreboard() throws IllegalStateException;

    boolean canSeeFriendlyInvisibles() throws IllegalStateException;

    void setCanSeeFriendlyInvisibles(boolean enabled) throws IllegalStateException;

    Set<OfflinePlayer> getPlayers() throws IllegalStateException;

    int getSize() throws IllegalStateException;

    void addPlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;

    boolean removePlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;

    boolean hasPlayer(OfflinePlayer player) throws IllegalArgumentException, IllegalStateException;

    void unregister() throws IllegalStateException;
}
