package net.lorrovan.task;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * An instance of {@link PluginTask} that runs repeatedly.
 */
public abstract class PeriodicTask extends PluginTask {

  /**
   * Both values are in seconds and are converted to milliseconds when compared against the clock.
   */
  protected final double interval, initialDelay;
  protected boolean cancelled;

  private boolean started, initialDelayDone, paused;
  private long lastRunTime, currentTime;

  /**
   * Similar to {@link #PeriodicTask(Plugin, boolean, double, double) }
   * except, <code>reschedulable</code> is defaulted to false.
   */
  public PeriodicTask(Plugin plugin, double initialDelay, double interval) {
    this(plugin, false, initialDelay, interval);
  }

  /**
   * Defines task's initial delay until execution and the
   * tick interval.
   *
   * @param plugin Plugin that controls task.
   * @param reschedulable If task can schedule more then once.
   * @param initialDelay Delay until task starts.
   * @param interval Time between each tick.
   */
  public PeriodicTask(Plugin plugin, boolean reschedulable, double initialDelay, double interval) {
    super(plugin, reschedulable);

    this.initialDelay = initialDelay;
    this.interval = interval;
    // The initial delay and the first interval are counted from construction, not from scheduling.
    lastRunTime = System.currentTimeMillis();
  }

  /**
   * Schedules a repeating task that runs every server tick. There is one scheduler entry at a
   * time: scheduling again replaces the earlier entry and clears a cancel.
   */
  @Override
  public void schedule() {
    if (taskId == -1 || reschedulable) {
      Bukkit.getScheduler().cancelTask(taskId);
      cancelled = false;
      // Runs every server tick with no delay. Actual timing is decided in run() by the wall clock.
      taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, 0, 1);
    }
  }

  @Override
  public void run() {
    // Cancellation is checked before pause, so a paused task can still be cancelled.
    if (cancelled) {
      Bukkit.getScheduler().cancelTask(taskId);
      onCancel();
      return;
    } else if (paused) {
      // The wall clock keeps moving while the task is paused. On resume, a tick fires at once if
      // an interval has passed.
      return;
    }

    if (!started) {
      // Runs once, on the first unpaused call and before any delay has been waited out.
      onStart();
      started = true;
    }

    currentTime = System.currentTimeMillis();
    // With an initial delay of 0 or less, this block is skipped and onDelayElapsed is never
    // called.
    if (initialDelay > 0 && !initialDelayDone) {
      if (currentTime >= lastRunTime + (initialDelay * 1000)) {
        initialDelayDone = true;
        onDelayElapsed();
      }

      // Returns even on the call where the delay ends, so the first tick comes at least one server
      // tick later.
      return;
    }

    if (currentTime >= lastRunTime + (interval * 1000)) {
      // The next interval starts from the actual run time rather than the scheduled one, so
      // lateness accumulates.
      lastRunTime = currentTime;
      tick();
    }
  }

  public boolean isStarted() {
    return started;
  }

  /**
   * @return If the current task is paused.
   */
  public boolean isPaused() {
    return paused;
  }

  public void pause() {
    // Hooks fire only on an actual state change, so repeated calls are ignored.
    if (!paused) {
      paused = true;

      onPause();
    }
  }

  public void resume() {
    if (paused) {
      paused = false;

      onResume();
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    cancelled = true;
  }

  public double getInterval() {
    return interval;
  }

  /**
   * Called when the task starts.
   */
  protected void onStart() {
    // Intentionally blank for task start.
  }

  /**
   * Called when the delay for the task
   * had elapsed.
   */
  protected void onDelayElapsed() {
    // Intentionally blank for delay elapsed.
  }

  /**
   * Called when the task is paused.
   */
  protected void onPause() {
    // Intentionally blank for pause.
  }

  /**
   * Called when the task resumes.
   */
  protected void onResume() {
    // Intentionally blank for resume.
  }

  /**
   * Called when the task is cancelled.
   */
  protected void onCancel() {
    // Intentionally blank for cancel.
  }

  /**
   * Called after the initial delay (if any) has passed.
   * This will also run if there is no initial delay.
   * Also called in {@link #run() }.
   */
  protected abstract void tick();
}
