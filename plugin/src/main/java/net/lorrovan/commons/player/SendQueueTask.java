/*
 * Sends each queued player to the named proxy server, one player per tick of a periodic task, and
 * stops the task once the queue is empty.
 */
package net.lorrovan.commons.player;

import java.util.Queue;

import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.task.PeriodicTask;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class SendQueueTask extends PeriodicTask {

    final Queue<Player> players;
    final String server;

    SendQueueTask(Plugin plugin, double start, double delay, Queue<Player> players, String server) {
        super(plugin, start, delay);
        this.players = players;
        this.server = server;
    }

    @Override
    protected void tick() {
        // The empty check runs before polling, so one further tick after the last player has been
        // sent is what cancels the task.
        if(players.size() <= 0) {
            cancel();
            return;
        }
        // A null poll result just skips this tick.
        Player player = players.poll();
        if(player == null) {return;}

        Logger.logInfo("TEST", "Sending " + player.getName() + " to lobby!");
        // Writes a Connect plugin message on the BungeeCord channel, as built in
        // PlayerUtils.sendToServer.
        PlayerUtils.sendToServer(plugin, player, server);
    }
}
