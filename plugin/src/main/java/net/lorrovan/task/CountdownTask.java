package net.lorrovan.task;

import org.bukkit.plugin.Plugin;

/**
 * An instance of {@link PeriodicTask} that times down.
 */
public abstract class CountdownTask extends PeriodicTask {

  private final boolean repeats;
  private double totalTime, remaining;
  private boolean finished;

  /**
   * Similar to {@link #CountdownTask(Plugin, boolean, double,
   * double, double, boolean) } except, <code>reschedulable</code>
   * is defaulted to false and <code>repeats</code> is defaulted to
   * true.
   */
  public CountdownTask(Plugin plugin, double initialDelay, double interval, double totalTime) {
    // This overload makes the countdown repeating.
    this(plugin, false, initialDelay, interval, totalTime, true);
  }

  /**
   * Similar to {@link #CountdownTask(Plugin, boolean, double,
   * double, double, boolean) } except, <code>reschedulable</code>
   * is defaulted to false.
   */
  public CountdownTask(Plugin plugin, double initialDelay, double interval, double totalTime,
      boolean repeats) {
    this(plugin, false, initialDelay, interval, totalTime, repeats);
  }

  /**
   * Defines total time and initial delay until invocation.
   *
   * @param plugin Plugin that controls task.
   * @param reschedulable If task can be scheduled more then once.
   * @param initialDelay Delay until task starts.
   * @param interval Time between each tick.
   * @param totalTime Total length of time till task ends.
   * @param repeats If task restarts when finished.
   */
  public CountdownTask(Plugin plugin, boolean reschedulable, double initialDelay, double interval,
      double totalTime, boolean repeats) {
    super(plugin, reschedulable, initialDelay, interval);

    this.totalTime = totalTime;
    remaining = totalTime;
    this.repeats = repeats;
  }

  /**
   * Calls {@link #onTick(double) } while <code>remaining</code>
   * is greater than zero. Otherwise a repeating countdown invokes
   * {@link #onFinish() } and starts over at <code>totalTime</code>;
   * any other calls {@link #cancel() }, sets finished to true, then
   * invokes {@link #onFinish() }.
   */
  @Override
  protected final void tick() {
    // onTick receives the time before it is decremented. With total 3 and interval 1, it gets 3, 2
    // and 1, and the finish comes one interval later.
    if (remaining > 0) {
      onTick(remaining);
      // The remaining time can go below zero. For example, total 2.5 with interval 1 ticks at 2.5,
      // 1.5 and 0.5, then reaches -0.5.
      remaining -= interval;
    } else if (repeats) {
      onFinish();
      remaining = totalTime;
    } else {
      // cancel() only sets a flag. Unscheduling and onCancel happen on the next run, so onFinish
      // runs first.
      cancel();
      finished = true;
      onFinish();
    }
  }

  /**
   * Called every invocation with the remaining
   * time on the timer.
   *
   * @param remaining Remaining time on timer.
   */
  protected abstract void onTick(double remaining);

  /**
   * Called if the timer is finished.
   */
  protected void onFinish() {
    // Intentionally blank for timer completion.
  }

  public boolean isRepeating() {
    return repeats;
  }

  public double getTotalTime() {
    return totalTime;
  }

  public void setTotalTime(double totalTime) {
    this.totalTime = totalTime;
  }

  public double getRemaining() {
    return remaining;
  }

  public void setRemaining(double remaining) {
    this.remaining = remaining;
  }

  public boolean isFinished() {
    return finished;
  }
}
