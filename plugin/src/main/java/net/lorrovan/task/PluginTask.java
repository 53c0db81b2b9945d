package net.lorrovan.task;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Safe instance of {@link Runnable} that requires
 * a plugin to schedule.
 */
public abstract class PluginTask implements Runnable {

  protected final Plugin plugin;
  
  protected final boolean reschedulable;
  protected int taskId;
  
  private boolean scheduled;
  
  /**
   * Similar to {@link #PluginTask(Plugin, boolean) }
   * except, <code>reschedulable</code> is defaulted to false.
   */
  public PluginTask(Plugin plugin) {
    this(plugin, false);
  }
  
  /**
   * Defines the controlling plugin and if the
   * task can be scheduled more then once.
   * 
   * @param plugin Plugin that controls task.
   * @param reschedulable If task can be scheduled more then once.
   */
  public PluginTask(Plugin plugin, boolean reschedulable) {
    // A null plugin is rejected with an IllegalArgumentException.
    Validate.notNull(plugin, "Plugin cannot be null!");
    
    // -1 means no scheduled task id has been assigned yet.
    taskId = -1;
    
    this.plugin = plugin;
    this.reschedulable = reschedulable;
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
    // Without reschedulable, only the first call schedules. The task runs once, on the next server
    // tick.
    if(!scheduled || reschedulable) {
      // Rescheduling overwrites the id, so only the latest task's id is kept.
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
