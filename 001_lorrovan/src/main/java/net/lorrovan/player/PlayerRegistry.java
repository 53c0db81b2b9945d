package net.lorrovan.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton holding players keyed by the username given at addPlayer.
 */
public class PlayerRegistry {
	
	private static PlayerRegistry instance;
	
	private Map<String, CorePlayer> players;

	private PlayerRegistry() {
		players = new HashMap<>();
	}
	
	public static PlayerRegistry getInstance() {
		if(instance == null) {
			instance = new PlayerRegistry();
		}
		return instance;
	}
	
	/**
	 * @param name
	 * @return true if the player exists in the current listing
	 */
	public boolean containsPlayer(String name) {
		return getPlayer(name) != null;
	}
	
	/**
	 * Caches a player in the listing
	 * @param player
	 */
	public void addPlayer(CorePlayer player) {
		// Keyed by the exact username; adding the same name again replaces the entry. A later
		// setUsername does not move the key.
		players.put(player.getUsername(), player);
	}
	
	/**
	 * Retrieves a CorePlayer, will be null if not existing
	 * @param playerName
	 * @return 
	 */
	public CorePlayer getPlayer(String playerName) {
		// Case-insensitive linear scan. If two keys differ only in case, which one is returned
		// depends on HashMap order.
		for (String key : players.keySet()) {
			if(key.equalsIgnoreCase(playerName)) {
				return players.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Removes the player from the listing
	 * 
	 * @param playerName
	 * @return CorePlayer recently removed from the listing
	 */
	public CorePlayer removePlayer(String playerName) {
		for (String key : players.keySet()) {
			if(key.equalsIgnoreCase(playerName)) {
				// Returning right after the removal stops the keySet iteration before it can throw
				// ConcurrentModificationException.
				return players.remove(key);
			}
		}
		return null;
	}

	/**
	 * @return the full current player listing
	 */
	public Collection<CorePlayer> getPlayers() {
		// A live view backed by the map.
		return players.values();
	}

	/**
	 * @return the amount of players cached in memory
	 */
	public int getPlayerCount() {
		return players.size();
	}

}
