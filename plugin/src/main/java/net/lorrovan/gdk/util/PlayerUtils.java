/*
 * Static helpers for Bukkit players: they resolve a name to a UUID, show or hide players from one
 * another, reset a player's health, food, inventory, flight and effects, and ask the BungeeCord
 * proxy to connect players to a named server. The class holds no state of its own. Most methods
 * act on Bukkit's online player list as it is at call time. sendAllToServer spreads its transfers
 * over a repeating task, handing over one player per run.
 */
package net.lorrovan.gdk.util;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.lorrovan.database.SqlDatabase;
import net.lorrovan.task.RepeatingTask;
import net.lorrovan.utility.support.ConsoleLogger;
import net.lorrovan.commons.player.helpers.UuidFetcher;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class PlayerUtils {
	
	/**
	 * Tries the cheapest source first: an online player with this name, then the database, then a
	 * remote lookup through fetchUuid. It yields null only when all three come up empty.
	 */
	public static UUID lookupUuid(String userName) {
		Player p = Bukkit.getPlayer(userName);
		
		if(p != null) {
			return p.getUniqueId();
		}
		
		UUID uuid = SqlDatabase.getInstance().getUserUuid(userName);
		
		if(uuid != null) {
			return uuid;
		}
		
		uuid = fetchUuid(userName);
		
		if(uuid != null) {
			return uuid;
		}
		return null;
	}
	
	/**
	 * Resolves many names in one UuidFetcher call. It returns null, not an empty map, when the
	 * fetch throws, so callers must null-check the result.
	 */
	public static Map<String, UUID> findUuids(List<String> usernames) {
		UuidFetcher fetcher = new UuidFetcher(usernames);
		Map<String, UUID> response = null;
		
		try {
			response = fetcher.fetch();
		}
		
		catch(Exception exc) {
			ConsoleLogger.error("Acme-Commons", "Exception while running UUIDFetcher");
			exc.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Returns null if the fetch throws or if the response has no profile for the name.
	 */
	public static UUID fetchUuid(String username) {
		UuidFetcher fetcher = new UuidFetcher(Arrays.asList(username));
		Map<String, UUID> response = null;
		
		try {
			response = fetcher.fetch();
		}
		
		catch(Exception exc) {
			ConsoleLogger.error("Acme-Commons", "Exception while running UUIDFetcher");
			exc.printStackTrace();
		}
		
		// The one profile is keyed by its own spelling, whose case may differ from username's.
		if((response != null) && (!response.isEmpty())) {
			return response.values().iterator().next();
		}
		return null;
	}
	
	// Keeps the first ten characters and appends the characters at positions 10 and 11 in random order.
	public static String shuffleName(String name) {
		String first = name.substring(0, 10);
		String tail = name.substring(10, 13);
		ArrayList<String> chars = new ArrayList<>();
		
		for(int i = 0; i < tail.length() - 1; i++) {
			chars.add(tail.substring(i, i + 1));
		}
		
		Collections.shuffle(chars);
		
		for(String s : chars) {
			first = first + s;
		}
		
		return first;
	}
		
	/**
	 * Makes every online player see every other. Pairs are matched by name ignoring case, so no
	 * player is passed itself.
	 */
	public static void showAllPlayers() {
		for(Player bukkitPlayer : Bukkit.getOnlinePlayers()) {
			for(Player otherBukkitPlayer : Bukkit.getOnlinePlayers()) {
				if(otherBukkitPlayer.getName().equalsIgnoreCase(bukkitPlayer.getName())) {
					continue;
				}
				
				bukkitPlayer.showPlayer(otherBukkitPlayer);
			}
		}
	}
	
	/**
	 * Each player in from is made to see each player in hiders, skipping any pair whose names
	 * match ignoring case.
	 */
	public static void showPlayerGroups(Collection<Player> from, Collection<Player> hiders) {
		for(Player player : from) {
			for(Player hider : hiders) {
				if(hider.getName().equalsIgnoreCase(player.getName())) {
					continue;
				}
				
				player.showPlayer(hider);
			}
		}
	}
	
	/**
	 * Every online player is made to see each given player, except itself.
	 */
	public static void showPlayersToAll(Player... players) {
		for(Player player : Bukkit.getOnlinePlayers()) {
			for(Player other : players) {
				if(other.getName().equalsIgnoreCase(player.getName())) {
					continue;
				}
				
				player.showPlayer(other);
			}
		}
	}
	
	public static void showPlayerToAll(Player player) {
		for(Player other : Bukkit.getOnlinePlayers()) {
			if(player.getName().equalsIgnoreCase(other.getName())) {
				continue;
			}
			
			other.showPlayer(player);
		}
	}
	
	/**
	 * Mirror of showAllPlayers: afterwards no online player sees any other.
	 */
	public static void hideAllPlayers() {
		for(Player player : Bukkit.getOnlinePlayers()) {
			for(Player other : Bukkit.getOnlinePlayers()) {
				if(other.getName().equalsIgnoreCase(player.getName())) {
					continue;
				}
				
				player.hidePlayer(other);
			}
		}
	}
	
	/**
	 * Each player in from stops seeing each player in hiders, with the same name-based self skip
	 * as showPlayerGroups.
	 */
	public static void hidePlayerGroups(Collection<Player> from, Collection<Player> hiders) {
		for(Player player : from) {
			for(Player hider : hiders) {
				if(hider.getName().equalsIgnoreCase(player.getName())) {
					continue;
				}
				
				player.hidePlayer(hider);
			}
		}
	}
	
	public static void hidePlayersFromAll(Player... players) {
		for(Player player : Bukkit.getOnlinePlayers()) {
			for(Player other : players) {
				if(other.getName().equalsIgnoreCase(player.getName())) {
					continue;
				}
				
				player.hidePlayer(other);
			}
		}
	}
	
	public static void hidePlayerFromAll(Player player) {
		for(Player other : Bukkit.getOnlinePlayers()) {
			if(player.getName().equalsIgnoreCase(other.getName())) {
				continue;
			}
			
			other.hidePlayer(player);
		}
	}
	
	/**
	 * Resets the player with the current game mode kept and flight turned off.
	 */
	public static void resetPlayer(Player player) {
		resetPlayerState(player, null, false);
	}
	
	public static void resetPlayerFlight(Player player, boolean canFly) {
		resetPlayerState(player, null, canFly);
	}
	
	/**
	 * gamemode may be null to leave the mode unchanged. The method clears inventory and armor,
	 * restores default level, health, food, motion and walk speed, sets flight according to
	 * canFly, and strips every active potion effect.
	 */
	public static void resetPlayerState(Player player, GameMode gamemode, boolean canFly) {
		if(gamemode != null) {
			player.setGameMode(gamemode);
		}
		
		clearInventoryAndArmor(player);
		
		player.setLevel(0);
		player.setExp(0.0F);
		
		// The maximum must be set before the health, because Bukkit rejects a health value above
		// the current maximum.
		player.setMaxHealth(20.0D);
		player.setHealth(20.0D);
		
		player.setFireTicks(0);
		player.setFoodLevel(20);
		player.setSaturation(20.0F);
		player.setExhaustion(0.0F);
		player.setLastDamageCause(null);
		player.setFallDistance(0.0F);
		
		player.setSneaking(false);
		player.setSprinting(false);
		
		player.setVelocity(new Vector(0, 0, 0));
		// 0.2 is the Bukkit default walk speed, the same value unfreezePlayer restores.
		player.setWalkSpeed(0.2F);
		
		if(canFly) {
			// Flight must be allowed before setFlying(true), which Bukkit rejects for a player who
			// is not allowed to fly.
			player.setAllowFlight(true);
			player.setFlying(true);
			// 0.1 is the Bukkit default fly speed.
			player.setFlySpeed(0.1F);
		}
		else {
			player.setFlying(false);
			player.setAllowFlight(false);
		}
		
		// Removal is by type, so each effect active at the time of the call is cleared.
		for(PotionEffect effect : player.getActivePotionEffects()) {
			player.removePotionEffect(effect.getType());
		}
	}
	
	public static void clearInventory(Player player) {
		// Closes any open inventory view first, then empties the player inventory and selects
		// hotbar slot 0. updateInventory resends the contents to the client.
		player.closeInventory();
		
		player.getInventory().clear();
		player.getInventory().setHeldItemSlot(0);
		
		player.updateInventory();
	}
	
	public static void clearInventoryAndArmor(Player player) {
		clearInventory(player);
		
		player.getInventory().setArmorContents(null);
		player.updateInventory();
	}
	
	public static void sendToServer(Plugin plugin, Player player, String serverName) {
		// Builds the BungeeCord "Connect" message: the subchannel name, then the target server,
		// both written as UTF strings. It is sent through this player's connection on the
		// BungeeCord channel.
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		
		out.writeUTF("Connect");
		out.writeUTF(serverName);
		
		player.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
	}
	
	public static void sendAllToServer(final Plugin plugin, final String serverName) {
		// A snapshot of who is online now; players who join later are not sent.
		final Queue<Player> players = new LinkedList<>();
		
		for(Player p : Bukkit.getOnlinePlayers()) {
			players.add(p);
		}
		
		// Each run polls one player and sends them, and the task cancels itself once the queue is
		// empty. For example, with 3 players online, three runs send one player each and the
		// fourth run cancels.
		new RepeatingTask(plugin, 0.0D, 1.0D) {
			@Override
			protected void execute() {
				if(players.size() <= 0) {
					cancel();
					return;
				}
				
				Player p = players.poll();
				
				if(p != null) {
					ConsoleLogger.info("TEST", "Sending " + p.getName() + " to lobby!");
					PlayerUtils.sendToServer(plugin, p, serverName);
				}
			}
		}.schedule();
	}
	
	/**
	 * The jump effect lasts 1000000 ticks unless unfreezePlayer or resetPlayerState removes it.
	 */
	public static void freezePlayer(Player player) {
		player.setWalkSpeed(0.0F);
		player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1000000, 128, true));
		player.setFoodLevel(3);
	}
	
	/**
	 * Restores fixed defaults rather than earlier values: walk speed 0.2, food 20 and no jump
	 * effect at all, even one that was active before freezing.
	 */
	public static void unfreezePlayer(Player player) {
		player.setWalkSpeed(0.2F);
		player.removePotionEffect(PotionEffectType.JUMP);
		player.setFoodLevel(20);
	}
}
