/*
 * Wraps one firework in a BukkitRunnable so that its detonation can be handed to the Bukkit
 * scheduler; running it calls detonate on that firework.
 */
package net.lorrovan.commons.player.helpers;

import org.bukkit.entity.Firework;
import org.bukkit.scheduler.BukkitRunnable;

class FireworkDetonateTask extends BukkitRunnable {
	
	final Firework firework;
	final FireworkDisplay host;
	
	FireworkDetonateTask(FireworkDisplay host, Firework firework) {
		this.host = host;
		this.firework = firework;
	}
	
	@Override
	public void run() {
		firework.detonate();
	}
}
