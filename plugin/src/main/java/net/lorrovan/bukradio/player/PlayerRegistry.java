/*
 * A lazily created single instance that maps player names to PlayerData. Lookup and removal scan
 * every key and compare names ignoring case, so the cost grows with the number of players. Station
 * finds its listeners here through findPlayer(player.getName()).
 */
package net.lorrovan.bukradio.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PlayerRegistry {

    private static PlayerRegistry instance;
    private Map<String, PlayerData> players = new HashMap<>();

    private PlayerRegistry(){

    }

    public static PlayerRegistry getInstance(){
        if( instance == null ){
            instance = new PlayerRegistry();
        }
        return instance;
    }

    public boolean hasPlayer( final String name ){
        return findPlayer( name ) != null;
    }

    public void addPlayer( final PlayerData playerData ){
        // Entries are keyed by the exact name. Adding the same name again replaces the earlier
        // entry, but the same name in a different case adds a second key.
        players.put( playerData.getName(), playerData );
    }

    public PlayerData findPlayer( final String name ){
        for( final String key : players.keySet() ){
            if( key.equalsIgnoreCase( name ) ){
                return players.get( key );
            }
        }
        return null;
    }

    public PlayerData removePlayer( final String name ){
        for( final String key : players.keySet() ){
            if( key.equalsIgnoreCase( name ) ){
                // The method returns right after removing, so the loop never advances its iterator
                // over a map that has just changed.
                return players.remove( key );
            }
        }
        return null;
    }

    public Collection<PlayerData> getPlayers(){
        // This is the map's live values view, so later additions and removals show through it.
        return players.values();
    }

    public int getPlayerCount(){
        return players.size();
    }
}
