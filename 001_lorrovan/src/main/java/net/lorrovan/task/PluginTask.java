package net.lorrovan.task;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Base for tasks run on the Bukkit main thread through the scheduler.
 */
public abstract class PluginTask implements Runnable {
	
	protected final Plugin plugin;
	protected final boolean multiExecution;
	protected int taskId;
	
	private boolean scheduled;

	public PluginTask(Plugin plugin) {
		this(plugin, false);
	}

	public PluginTask(Plugin plugin, boolean multiExecution) {
		// Throws IllegalArgumentException on a null plugin.
		Validate.notNull(plugin, "Plugin cannot be null!");
		// Stays -1 until schedule assigns a scheduler id.
		this.taskId = -1;
		this.plugin = plugin;
		this.multiExecution = multiExecution;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Schedules this task for a synchronous run.
	 * The task will be ran on the next available tick.
	 * Tasks that extend this class should override {@link #run()} and
	 * insert operations that need to run on the schedule.
	 */
	public void schedule() {
		// Schedules only once unless multiExecution is set. Each extra schedule overwrites taskId,
		// so only the latest id is kept.
		if(!scheduled || multiExecution) {
			taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this);
			scheduled = true;
		}
	}
	
	/**
	 * @return this task's current id
	 */
	protected int getTaskId() {
		return taskId;
	}

}
