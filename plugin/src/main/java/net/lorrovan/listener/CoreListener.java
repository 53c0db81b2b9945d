package net.lorrovan.listener;

import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.punishment.BanInfraction;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the core's player lifecycle: a player's CorePlayer is loaded on join and saved on quit.
 * A banned player is refused at login.
 */
public class CoreListener implements Listener {

    /**
     * Registering here means constructing the listener is enough, as for RadioListener.
     */
    public CoreListener(Plugin plugin){
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event){
        // A flagged ban refuses the login until it has expired; a permanent (-1) one never expires.
        BanInfraction ban = DatabaseManager.getInstance().getBan(event.getPlayer().getUniqueId(), event.getPlayer().getName());
        if (ban != null && !ban.isExpired()) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED, GdkUtils.prefix() + "You are banned! Reason: " + ban.getReason());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // CorePlayer is abstract; the host makes the concrete one.
        CorePlayer corePlayer = new CorePlayer(player.getUniqueId(), player.getName()) {};
        DatabaseManager.getInstance().loadUser(player.getUniqueId(), corePlayer);
        // Queued coins, tokens and ranks arrive at login.
        DatabaseManager.getInstance().checkUserTransactions(corePlayer);
        PlayerRegistry.getInstance().addPlayer(corePlayer);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        // A kick ends in a quit too, so this is the one place a player is saved.
        CorePlayer corePlayer = PlayerRegistry.getInstance().removePlayer(event.getPlayer().getName());
        if (corePlayer != null) {
            DatabaseManager.getInstance().saveUser(corePlayer);
        }
    }
}
