// Stand-in for CraftBukkit v1_8_R3: a scoreboard team; members are kept by name.
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class CraftTeam implements Team {
    private final CraftScoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private boolean seeInvisibles, registered = true;

    CraftTeam(CraftScoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    private void check() {
        if (!registered) throw new IllegalStateException("Unregistered scoreboard component");
    }

    @Override
    public String getName() {
        check();
        return name;
    }

    @Override
    public Scoreboard getScoreboard() {
        check();
        return board;
    }

    @Override
    public boolean canSeeFriendlyInvisibles() {
        check();
        return seeInvisibles;
    }

    @Override
    public void setCanSeeFriendlyInvisibles(boolean enabled) {
        check();
        seeInvisibles = enabled;
    }

    /**
     * Builds a modifiable HashSet, whereas CraftBukkit returns an immutable set.
     */
    @Override
    public Set<OfflinePlayer> getPlayers() {
        check();
        Set<OfflinePlayer> players = new HashSet<>();
        for (String entry : entries) players.add(Bukkit.getOfflinePlayer(entry));
        return players;
    }

    @Override
    public int getSize() {
        check();
        return entries.size();
    }

    /** A player joining this team leaves their other team of the board. */
    @Override
    public void addPlayer(OfflinePlayer player) {
        // A null player fails here with a NullPointerException at getName, while CraftBukkit
        // rejects it with an IllegalArgumentException.
        check();
        for (CraftTeam t : board.teams.values()) t.entries.remove(player.getName());
        entries.add(player.getName());
    }

    @Override
    public boolean removePlayer(OfflinePlayer player) {
        check();
        return entries.remove(player.getName());
    }

    @Override
    public boolean hasPlayer(OfflinePlayer player) {
        check();
        return entries.contains(player.getName());
    }

    @Override
    public void unregister() {
        check();
        board.teams.remove(name);
        registered = false;
    }
}
