/*
 * Holds one player's radio state: their UUID and name, plus the station name and listening flag
 * that RadioStation reads when it builds each song's audience.
 */
package net.lorrovan.bukradio.user;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RadioUser {

    private final UUID uuid;
    private String name;
    /**
     * An empty string means no station.
     */
    private String station = "";
    private boolean listening;

    /**
     * Both constructors read the name and UUID from the live Player, so the player must be online.
     */
    public RadioUser(UUID uuid) {
        this.uuid = uuid;
        this.name = Bukkit.getPlayer(uuid).getName();
    }

    public RadioUser(String userName) {
        Player p = Bukkit.getPlayer(userName);
        this.uuid = p.getUniqueId();
        this.name = p.getName();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String stationName) {
        this.station = stationName;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean wantsMusic) {
        this.listening = wantsMusic;
    }
}
