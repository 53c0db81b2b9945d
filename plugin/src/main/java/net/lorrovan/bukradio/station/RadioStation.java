/*
 * Runs one named station by picking songs at random from its library and wrapping each in a
 * NoteBlockAPI RadioSongPlayer. The audience is every online player whose RadioUser is marked as
 * listening to this station. Each play() calls resume(), which schedules a Bukkit task for the end
 * of the song that starts another random song, so the station advances on its own. Listener state
 * is kept both in the current player and in the RadioUser flags, and play() rebuilds each new
 * song's audience from those flags. The changeable flag gates both manual and automatic song
 * changes.
 */
package net.lorrovan.bukradio.station;

import com.xxmicloxx.NoteBlockAPI.RadioSongPlayer;
import com.xxmicloxx.NoteBlockAPI.Song;
import com.xxmicloxx.NoteBlockAPI.SongPlayer;

import java.util.List;
import java.util.Random;

import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.user.RadioUser;
import net.lorrovan.bukradio.user.UserRegistry;
import net.lorrovan.bukradio.util.RadioItems;
import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RadioStation {

    private BukRadio plugin;
    /**
     * Null before the first song, after stop(), when the library was empty at construction, and
     * briefly while the end-of-song task swaps songs.
     */
    private SongPlayer songPlayer;
    /**
     * The pending end-of-song task; resume() replaces it each time playback starts.
     */
    private BukkitTask nextSongTask;
    private List<Song> library;
    private String stationName;
    /**
     * While false, play() does nothing, and the automatic next-song call scheduled by resume()
     * keeps the finished player; setChangeable(true) then starts the next song.
     */
    private boolean changeable = true;
    /**
     * Title of the song last passed to play(), which playRandom() tries not to repeat.
     */
    private String lastTitle = "";

    public RadioStation(BukRadio plugin, List<Song> lib, String stationName) {
        this.plugin = plugin;
        this.library = lib;
        this.stationName = stationName;
        // Playback starts at construction; with an empty library this only logs a warning and
        // leaves songPlayer null.
        playRandom(false);
    }

    /**
     * Fails when nothing is playing or the player has no RadioUser. On success the user's flags
     * are set so that play() keeps adding them to later songs.
     */
    public boolean addListener(Player p) {
        if (songPlayer != null) {
            RadioUser user = UserRegistry.getInstance().getUser(p.getName());
            if(user !=  null) {
                songPlayer.addPlayer(p);
                user.setStation(stationName);
                user.setListening(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the station and the listening flag stops play() from re-adding this player to later
     * songs.
     */
    public boolean removeListener(Player p) {
        if (songPlayer != null) {
            RadioUser user = UserRegistry.getInstance().getUser(p.getName());
            if(user !=  null) {
                songPlayer.removePlayer(p);
                user.setStation("");
                user.setListening(false);
                return true;
            }
        }
        return false;
    }

    public boolean stop() {
        if (songPlayer != null) {
            songPlayer.destroy();
            // Nothing starts after a stop, and no listener can join the destroyed player.
            nextSongTask.cancel();
            songPlayer = null;
            return true;
        }
        return false;
    }

    /**
     * Makes up to five draws, redrawing while the pick matches lastTitle (case-insensitive) and
     * repeats is false. For example, a one-song library draws five times and then plays that song
     * anyway.
     */
    public boolean playRandom(boolean repeats) {
        if (!library.isEmpty()) {
            Random random = new Random();
            int attempts = 5;
            Song s = null;
            // a few attempts to avoid replaying the last song unless repeats are allowed
            do {
                s = library.get(random.nextInt(library.size()));
            } while (--attempts > 0 && s.getTitle().equalsIgnoreCase(lastTitle) && !repeats);
            play(s);
            return true;
        }
        ConsoleLogger.warn("BukRadio", "Unable to play a song, as the library for the station " + stationName + " is empty!");
        return false;
    }

    /**
     * Returns false only while locked; otherwise a fresh player replaces the current one.
     */
    public boolean play(Song s) {
        if (!changeable) {
            return false;
        }
        // Only a player that is still playing is stopped and destroyed here.
        if (songPlayer != null && songPlayer.isPlaying()) {
            songPlayer.setPlaying(false);
            songPlayer.destroy();
        }
        songPlayer = new RadioSongPlayer(s);
        // The audience is rebuilt from the RadioUser flags, matching the station name
        // case-insensitively.
        for (Player p : Bukkit.getOnlinePlayers()) {
            RadioUser user = UserRegistry.getInstance().getUser(p.getName());
            if(user != null && user.isListening() && user.getStation().equalsIgnoreCase(stationName)) {
                songPlayer.addPlayer(p);
                p.sendMessage(RadioItems.getHeader() + ChatColor.AQUA + "Currently playing " + songPlayer.getSong().getTitle() + ".");
            }
        }
        lastTitle = s.getTitle();
        songPlayer.setAutoDestroy(true);
        // Starts playback and schedules the switch to the next song.
        resume();
        return true;
    }

    /**
     * Returns false, scheduling nothing, when there is no player or it is already playing.
     */
    public boolean resume() {
        if (songPlayer != null && !songPlayer.isPlaying()) {
            songPlayer.setPlaying(true);
            // The task runs on the main server thread once the song has ended: getLength() counts
            // song ticks, getSpeed() of them a second. It then replaces the player with a random
            // next song. A task still pending for an earlier song is cancelled first.
            if (nextSongTask != null) {
                nextSongTask.cancel();
            }
            final Song song = songPlayer.getSong();
            nextSongTask = plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    if (!changeable) {
                        return;
                    }
                    songPlayer.destroy();
                    songPlayer = null;
                    playRandom(false);
                }
            }, (long) (20L * song.getLength() / song.getSpeed()));
            return true;
        }
        return false;
    }

    public List<Song> getLibrary() {
        return library;
    }

    public boolean isChangeable() {
        return changeable;
    }

    /**
     * Unlocking while the player is stopped, such as the finished song kept by a skipped task,
     * starts a random song; unlocking during playback leaves the current song alone.
     */
    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
        if (changeable && songPlayer != null && !songPlayer.isPlaying()) {
            playRandom(false);
        }
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * Null while no player exists.
     */
    public Song getCurrentSong() {
        if(songPlayer != null) {
            return songPlayer.getSong();
        }
        return null;
    }
}
