package net.lorrovan.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores host plugin player data.
 */
public class PlayerRegistry {

  /**
   * The instance is created on first call to getInstance.
   */
  private static PlayerRegistry instance;

  private Map<String, CorePlayer> players;

  private PlayerRegistry() {
    players = new HashMap<>();
  }

  public static PlayerRegistry getInstance() {
    if (instance == null) {
      instance = new PlayerRegistry();
    }

    return instance;
  }

  public boolean hasPlayer(String user) {
    return getPlayer(user) != null;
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
    // The key is the username exactly as given, and adding the same username replaces the earlier
    // player. Lookups below ignore case.
    players.put(player.getUsername(), player);
  }

  /**
   * Retrieves a CorePlayer, will be null if not existing
   * @return 
   */
  public CorePlayer getPlayer(String user) {
    // Linear scan, so that names can match regardless of case.
    for (String key : players.keySet()) {
      if (key.equalsIgnoreCase(user)) {
        return players.get(key);
      }
    }
    
    return null;
  }

  /**
   * Removes the player from the listing
   * 
   * @return CorePlayer recently removed from the listing
   */
  public CorePlayer removePlayer(String user) {
    for (String key : players.keySet()) {
      if (key.equalsIgnoreCase(user)) {
        // Returns right after removing, so iteration over the key set does not continue after the
        // map is modified.
        return players.remove(key);
      }
    }
    
    return null;
  }

  /**
   * @return the full current player listing
   */
  public Collection<CorePlayer> getPlayers() {
    // This is a live view of the map's values, not a copy.
    return players.values();
  }

  /**
   * @return the amount of players cached in memory
   */
  public int getPlayerCount() {
    return players.size();
  }
}
