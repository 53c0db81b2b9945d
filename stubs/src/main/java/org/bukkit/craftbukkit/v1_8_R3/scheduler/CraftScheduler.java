// Stand-in for CraftBukkit v1_8_R3: the scheduler; the server's main thread calls mainThreadHeartbeat once per tick.
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final Set<Integer> running = ConcurrentHashMap.newKeySet();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    private CraftTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        if (plugin == null || task == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        CraftTask t = new CraftTask(ids.incrementAndGet(), plugin, task, sync, period < 0 ? -1 : Math.max(period, 1), currentTick + Math.max(delay, 1));
        tasks.put(t.id, t);
        return t;
    }

    /** Runs the due tasks: sync ones here, async ones on the pool; repeating ones are put back. */
    public void mainThreadHeartbeat(long tick) {
        currentTick = tick;
        List<CraftTask> due = new ArrayList<>();
        for (CraftTask t : tasks.values()) if (t.nextRun <= tick) due.add(t);
        due.sort(Comparator.comparingInt(t -> t.id));
        for (CraftTask t : due) {
            if (!tasks.containsKey(t.id)) continue;
            if (t.period > 0) t.nextRun = tick + t.period;
            else tasks.remove(t.id);
            if (t.sync) run(t);
            else executor.execute(() -> run(t));
        }
    }

    private void run(CraftTask t) {
        running.add(t.id);
        try {
            t.task.run();
        } catch (Throwable ex) {
            // Prints to standard output, while CraftBukkit logs this through the owning plugin's
            // logger at WARNING level.
            System.out.println("[WARN] Task #" + t.id + " for " + t.plugin.getDescription().getFullName() + " generated an exception");
            ex.printStackTrace(System.out);
        } finally {
            running.remove(t.id);
        }
    }

    /** Cancels everything and waits up to five seconds for running async tasks. */
    public void shutdown() {
        cancelAllTasks();
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, true).id; }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return scheduleSyncDelayedTask(plugin, task, 0); }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, true).id; }

    @Override
    public void cancelTask(int taskId) { tasks.remove(taskId); }

    @Override
    public void cancelTasks(Plugin plugin) { tasks.values().removeIf(t -> t.plugin == plugin); }

    @Override
    public void cancelAllTasks() { tasks.clear(); }

    @Override
    public boolean isCurrentlyRunning(int taskId) { return running.contains(taskId); }

    @Override
    public boolean isQueued(int taskId) { return tasks.containsKey(taskId); }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, true); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, false); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, true); }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, false); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, true); }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, false); }
}
