/*
 * Singleton that maps station names to RadioStation objects. joinStation and leaveStation
 * lowercase the requested name, look it up in the map and pass the player to the station's
 * listener methods. Stations are added through the map returned by getStations(), so their keys
 * must be lowercase to be found.
 */
package net.lorrovan.bukradio.station;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class StationRegistry {

    /**
     * Created on the first getInstance() call.
     */
    private static StationRegistry instance;

    private Map<String, RadioStation> stations = new HashMap<>();

    private StationRegistry() {}

    public static StationRegistry getInstance() {
        if (instance == null) {
            instance = new StationRegistry();
        }
        return instance;
    }

    /**
     * False when no station has that name or when the station refuses the listener.
     */
    public boolean joinStation(Player player, String station) {
        RadioStation s = stations.get(station.toLowerCase());
        if (s != null) {
            if (s.addListener(player)) {
                return true;
            }
        }
        return false;
    }

    public boolean leaveStation(Player player, String station) {
        RadioStation s = stations.get(station.toLowerCase());
        if (s != null) {
            if (s.removeListener(player)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, RadioStation> getStations() {
        return stations;
    }
}
