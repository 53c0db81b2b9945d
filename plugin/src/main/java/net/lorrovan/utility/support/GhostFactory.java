/*
 * Makes players ghosts by putting them on one team of the server's main scoreboard, which may see
 * friendly invisibles, and by giving them an endless invisibility effect. A player counts as a
 * ghost only when they are on the team and their name is in ghostNames. Team members not in that
 * set lose invisibility. A timer started in the constructor re-applies each online member's state
 * every 20 ticks and drops offline members from both the team and the set. After close, the timer
 * is cancelled, the team is unregistered, and every method that checks openness throws
 * IllegalStateException.
 */
package net.lorrovan.utility.support;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class GhostFactory {
	private static final String TEAM_NAME = "Ghosts";
	private static final long UPDATE_PERIOD = 20L;
	private static final OfflinePlayer[] EMPTY_PLAYERS = new OfflinePlayer[0];
	
	private final Set<String> ghostNames = new HashSet<>();
	
	private Scoreboard scoreboard;
	private Team team;
	private BukkitTask task;
	
	private boolean closed;
	
	/**
	 * The timer is started before setupTeam runs, but its first run is delayed by UPDATE_PERIOD
	 * ticks.
	 */
	public GhostFactory(Plugin plugin) {
		startUpdateTask(plugin);
		setupTeam();
	}
	
	public void removeAllFromTeam() {
		if(team != null) {
			for(OfflinePlayer player : getTeamMembers()) {
				team.removePlayer(player);
			}
		}
	}
	
	public void addToTeam(Player player) {
		checkOpen();
		
		// Invisibility is given only when the player first joins; setGhost removes it again for
		// players who are not ghosts.
		if(!team.hasPlayer(player)) {
			team.addPlayer(player);
			player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 15));
		}
	}
	
	public boolean isGhost(Player player) {
		// A name in ghostNames counts only while that player is also on the team.
		return (player != null) && (isInTeam(player)) && (this.ghostNames.contains(player.getName()));
	}
	
	public boolean isInTeam(Player player) {
		checkOpen();
		return team.hasPlayer(player);
	}
	
	public void setGhost(Player player, boolean ghost) {
		if(!isInTeam(player)) {
			addToTeam(player);
		}
		
		if(ghost) {
			this.ghostNames.add(player.getName());
			player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 15));
		} else {
			this.ghostNames.remove(player.getName());
			player.removePotionEffect(PotionEffectType.INVISIBILITY);
		}
	}
	
	public void removeFromTeam(Player player) {
		checkOpen();
		// Team.removePlayer returns false for a non-member, so invisibility is stripped only from
		// players who were on the team. The name stays in ghostNames, so re-adding the player
		// makes them a ghost again.
		if(team.removePlayer(player)) {
			player.removePotionEffect(PotionEffectType.INVISIBILITY);
		}
	}
	
	public OfflinePlayer[] getGhosts() {
		checkOpen();
		// Copies the members so the filtering below does not touch the team's own set.
		Set<OfflinePlayer> players = new HashSet<>(team.getPlayers());
		Iterator<OfflinePlayer> it = players.iterator();
		
		while(it.hasNext()) {
			if(!this.ghostNames.contains(it.next().getName())) {
				it.remove();
			}
		}
		
		return toPlayerArray(players);
	}
	
	public OfflinePlayer[] getTeamMembers() {
		checkOpen();
		return toPlayerArray(team.getPlayers());
	}
	
	public void close() {
		if(!this.closed) {
			this.task.cancel();
			this.team.unregister();
			this.closed = true;
		}
	}
	
	public boolean isClosed() {
		return this.closed;
	}
	
	public Scoreboard getScoreboard() {
		return this.scoreboard;
	}
	
	private void setupTeam() {
		this.scoreboard = Bukkit.getServer().getScoreboardManager().getMainScoreboard();
		// Reuses a team already on the main scoreboard under this name. The friendly-invisibles
		// flag is set only when the team is created here.
		this.team = this.scoreboard.getTeam(TEAM_NAME);
		if(this.team == null) {
			this.team = this.scoreboard.registerNewTeam(TEAM_NAME);
			this.team.setCanSeeFriendlyInvisibles(true);
		}
	}
	
	private void startUpdateTask(Plugin plugin) {
		this.task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
			@Override
			public void run() {
				for(OfflinePlayer member : getTeamMembers()) {
					Player player = member.getPlayer();
					
					if(player != null) {
						// Re-applying the current state restores any invisibility a ghost has lost
						// and removes it from members that are not ghosts.
						GhostFactory.this.setGhost(player, GhostFactory.this.isGhost(player));
					} else {
						// Offline members are forgotten entirely, so a ghost who rejoins must be
						// set again.
						GhostFactory.this.ghostNames.remove(member.getName());
						GhostFactory.this.team.removePlayer(member);
					}
				}
			}
		}, UPDATE_PERIOD, UPDATE_PERIOD);
	}
	
	private OfflinePlayer[] toPlayerArray(Set<OfflinePlayer> players) {
		return players != null ? players.toArray(EMPTY_PLAYERS) : EMPTY_PLAYERS;
	}
	
	private void checkOpen() {
		if(this.closed) {
			throw new IllegalStateException("Ghost factory has closed. Cannot reuse instances.");
		}
	}
}
