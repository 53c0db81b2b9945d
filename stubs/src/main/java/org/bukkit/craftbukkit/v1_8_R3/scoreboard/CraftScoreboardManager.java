// Stand-in for CraftBukkit v1_8_R3: gives the main scoreboard and new ones.
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftScoreboardManager implements ScoreboardManager {
    private final CraftScoreboard mainScoreboard = new CraftScoreboard();

    @Override
    public Scoreboard getMainScoreboard() { return mainScoreboard; }

    @Override
    public Scoreboard getNewScoreboard() { return new CraftScoreboard(); }
}
