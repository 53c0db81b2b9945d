// Stand-in for NoteBlockAPI (com.xxmicloxx.NoteBlockAPI.SongPlayer): plays a song's ticks to its players on a timer thread.
package com.xxmicloxx.NoteBlockAPI;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class SongPlayer {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "NoteBlockAPI song players");
        thread.setDaemon(true);
        return thread;
    });

    protected final Song song;
    private final Set<UUID> players = ConcurrentHashMap.newKeySet();
    private volatile boolean playing;
    private volatile boolean autoDestroy;
    private boolean destroyed;
    private ScheduledFuture<?> task;
    private int tick; // touched by the timer thread only

    public SongPlayer(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }

    public void addPlayer(Player player) {
        players.add(player.getUniqueId());
    }

    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Starts or pauses; a destroyed player stays stopped. */
    public synchronized void setPlaying(boolean playing) {
        if (destroyed || playing == this.playing) {
            return;
        }
        this.playing = playing;
        if (playing) {
            task = TIMER.scheduleAtFixedRate(this::playNextTick, 0, (long) (1e9 / song.getSpeed()), TimeUnit.NANOSECONDS);
        } else {
            task.cancel(false);
        }
    }

    /** When true, the player is destroyed as the song ends; otherwise it stops and rewinds. */
    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    /** Stops for good. */
    public synchronized void destroy() {
        setPlaying(false);
        destroyed = true;
        players.clear();
    }

    private void playNextTick() {
        if (tick >= song.getLength()) {
            tick = 0;
            if (autoDestroy) {
                destroy();
            } else {
                setPlaying(false);
            }
            return;
        }
        for (UUID id : players) {
            Player player = Bukkit.getPlayer(id);
            if (player != null && player.isOnline()) {
                playTick(player, tick);
            }
        }
        tick++;
    }

    /** Plays the notes of one song tick to one online player. */
    protected abstract void playTick(Player player, int tick);
}
