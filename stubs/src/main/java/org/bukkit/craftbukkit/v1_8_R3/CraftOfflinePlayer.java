// Stand-in for CraftBukkit v1_8_R3: a player known by name and UUID who is not online now.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;

    CraftOfflinePlayer(CraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public boolean isOnline() { return getPlayer() != null; }

    /**
     * Always the name given at construction; CraftBukkit returns an online player's current name
     * first, then the stored name.
     */
    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public Player getPlayer() { return server.getPlayer(uuid); }

    @Override
    public boolean hasPlayedBefore() { return server.hasPlayedBefore(uuid); }

    @Override
    public boolean isOp() { return server.isOp(uuid); }

    @Override
    public void setOp(boolean value) { server.setOp(uuid, value); }

    @Override
    public boolean equals(Object o) { return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId()); }

    @Override
    public int hashCode() { return uuid.hashCode(); }
}
