/*
 * A lazily created single instance that holds stations by name. Joining and leaving lower-case the
 * requested name and pass the call to Station.addListener or removeListener. getStations returns
 * the map itself, so whoever fills it must store the keys in lowercase.
 */
package net.lorrovan.bukradio.station;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class StationManager {

    private static StationManager instance;
    private Map<String, Station> stations = new HashMap<>();

    private StationManager(){

    }

    public static StationManager getInstance(){
        if( instance == null ){
            instance = new StationManager();
        }
        return instance;
    }

    public boolean joinStation( final Player player, final String name ){
        final Station station = stations.get( name.toLowerCase() );
        // Returns false for an unknown station or a failed addListener. Joining overwrites the
        // player's station name, but the player stays in the previous station's song player until
        // that song ends.
        if( station != null && station.addListener( player ) ){
            return true;
        }
        return false;
    }

    public boolean leaveStation( final Player player, final String name ){
        final Station station = stations.get( name.toLowerCase() );
        if( station != null && station.removeListener( player ) ){
            return true;
        }
        return false;
    }

    public Map<String, Station> getStations(){
        return stations;
    }
}
