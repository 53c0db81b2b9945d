package net.lorrovan.task;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs every server tick and decides itself when the delay and interval have passed. Both are in
 * seconds, measured by wall-clock time from construction.
 */
public abstract class RepeatingTask extends PluginTask {
	
	protected final double interval;
	protected final double delay;
	
	protected boolean cancelRequested;
	
	private boolean started;
	private boolean delayFired;
	private boolean paused;
	
	private long startTime;
	private long lastTick;
	
	public RepeatingTask(Plugin plugin, double delay, double interval) {
		this(plugin, false, delay, interval);
	}
	
	public RepeatingTask(Plugin plugin, boolean multiExecution, double delay, double interval) {
		super(plugin, multiExecution);
		this.delay = delay;
		this.interval = interval;
		
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void schedule() {
		if (taskId == -1 || reschedulable) {
			// One scheduler entry at a time: scheduling again replaces the earlier entry and
			// clears a cancel request.
			Bukkit.getScheduler().cancelTask(taskId);
			cancelRequested = false;
			// Period of 1 tick; timing is checked in run rather than by the scheduler.
			taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, 0, 1);
		}
	}

	@Override
	public void run() {
		// Checked before the pause, so a paused task can still be cancelled.
		if (cancelRequested) {
			Bukkit.getScheduler().cancelTask(taskId);
			onCancel();
			return;
		}
		// startTime is not moved while paused, so an overdue interval runs on the first tick after
		// resume.
		if (paused) {
			return;
		}
		if (!started) {
			// Fires on the first unpaused tick, before any delay has passed.
			onFirstRun();
			started = true;
		}

		lastTick = System.currentTimeMillis();
		// A delay of 0 or less skips this phase, and onDelayElapsed then never runs.
		if (delay > 0 && !delayFired) { //Check if delay has elapsed
			if (lastTick >= startTime + (delay * 1000)) {
				delayFired = true;
				onDelayElapsed();
			}
			//Exits while the delay is pending and on the tick it elapses
			return;
		}
		// The interval also counts from construction. With delay 5 and interval 2, the first
		// execute comes on the tick after the delay fires, then every 2 s.
		if (lastTick >= startTime + (interval * 1000)) {
			// Reset to the tick time rather than advanced by the interval, so late ticks push
			// later runs back instead of catching up.
			startTime = lastTick;
			execute();
		}
	}

	// Fields
	
	public boolean isStarted() {
		return this.started;
	}

	/**
	 * @return if this task has been paused
	 */
	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * Alerts {@link #onPause()} signal to this task
	 */
	public void pause() {
		if(!paused) {
			paused = true;
			onPause();
		}
	}

	/**
	 * Alerts {@link #onResume()} signal to this task
	 */
	public void resume() {
		if(paused) {
			paused = false;
			onResume();
		}
	}

	/**
	 * @return if this task has been cancelled
	 */
	public boolean isCancelled() {
		return this.cancelRequested;
	}

	/**
	 * Requests cancellation; {@link #onCancel()} is alerted on the next run
	 */
	public void cancel() {
		this.cancelRequested = true;
	}

	/**
	 * @return the interval of this task (seconds)
	 */
	public double getInterval() {
		return interval;
	}
	
	
	// Abstract

	/**
	 * Occurs on the initial tick this task recieves,
	 * typically on a task's first-run.
	 */
	protected void onFirstRun(){}

	/**
	 * Alerted when the delay time for this task elapses.
	 * This is only ever ran once.
	 */
	protected void onDelayElapsed(){}

	/**
	 * Alerted when this task is paused
	 */
	protected void onPause(){}

	/**
	 * Alerted when this task is resumed from a pause
	 */
	protected void onResume(){}

	/**
	 * Alerted when this task is cancelled
	 */
	protected void onCancel(){}

	/**
	 * Occurs when this task reaches it's interval
	 */
	protected abstract void execute();
}
