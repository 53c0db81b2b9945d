/*
 * Holds one player's radio state. The UUID and name are fixed from the online player at
 * construction, while the station name and listening flag change as Station adds or removes the
 * player. An empty station name means the player has no station.
 */
package net.lorrovan.bukradio.player;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerData {

    private final UUID uuid;
    private String name;
    /**
     * Starts empty rather than null, so the equalsIgnoreCase check in Station.playSong is safe for
     * players who never joined.
     */
    private String stationName = "";
    private boolean listening;

    /**
     * Both constructors resolve the player through Bukkit, so the player must be online; otherwise
     * getPlayer returns null and the next call throws a NullPointerException.
     */
    public PlayerData( final UUID uuid ){
        this.uuid = uuid;
        this.name = Bukkit.getPlayer( uuid ).getName();
    }

    public PlayerData( final String playerName ){
        final Player player = Bukkit.getPlayer( playerName );
        this.uuid = player.getUniqueId();
        this.name = player.getName();
    }

    public UUID getUuid(){
        return uuid;
    }

    public String getName(){
        return name;
    }

    public String getStationName(){
        return stationName;
    }

    public void setStationName( final String stationName ){
        this.stationName = stationName;
    }

    public boolean isListening(){
        return listening;
    }

    public void setListening( final boolean listening ){
        this.listening = listening;
    }

}
