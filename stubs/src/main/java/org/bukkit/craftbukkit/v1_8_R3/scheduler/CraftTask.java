// Stand-in for CraftBukkit v1_8_R3: one scheduled task (period -1: runs once).
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class CraftTask implements BukkitTask {
    final int id;
    final Plugin plugin;
    final Runnable task;
    final boolean sync;
    final long period;
    volatile long nextRun;

    CraftTask(int id, Plugin plugin, Runnable task, boolean sync, long period, long nextRun) {
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.sync = sync;
        this.period = period;
        this.nextRun = nextRun;
    }

    @Override
    public int getTaskId() { return id; }

    @Override
    public Plugin getOwner() { return plugin; }

    @Override
    public boolean isSync() { return sync; }

    @Override
    public void cancel() { Bukkit.getScheduler().cancelTask(id); }
}
