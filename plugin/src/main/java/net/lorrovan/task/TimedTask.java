package net.lorrovan.task;

import org.bukkit.plugin.Plugin;

/**
 * The GDK's name for a {@link CountdownTask}: start schedules it, and its duration is the total
 * time.
 */
public abstract class TimedTask extends CountdownTask {

	public TimedTask(Plugin plugin, double delay, double interval, double duration) {
		super(plugin, delay, interval, duration, false);
	}

	public void start() {
		schedule();
	}

	public double getDuration() {
		return getTotalTime();
	}
}
