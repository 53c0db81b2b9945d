/*
 * Plays songs from its list through a RadioSongPlayer to every registered player whose station
 * name matches this station's. playRandomSong picks a song, playSong replaces the song player and
 * adds the matching listeners, and startPlayback schedules a NextSongTask for the song's length.
 * That task clears the player and calls playRandomSong again, which keeps a loop going from the
 * constructor until stop cancels it. The enabled flag blocks playSong. Who is listening is
 * recorded twice, in the song player and in each PlayerData.
 */
package net.lorrovan.bukradio.station;

import com.xxmicloxx.NoteBlockAPI.RadioSongPlayer;
import com.xxmicloxx.NoteBlockAPI.Song;
import com.xxmicloxx.NoteBlockAPI.SongPlayer;

import java.util.List;
import java.util.Random;

import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.item.RadioItems;
import net.lorrovan.bukradio.player.PlayerData;
import net.lorrovan.bukradio.player.PlayerRegistry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class Station {

    private BukRadio plugin;

    /**
     * Package-private so that NextSongTask can destroy and clear it.
     */
    SongPlayer songPlayer;
    private BukkitTask nextSongTask;
    private List<Song> songs;

    private String stationName;

    private boolean enabled = true;
    private String lastTitle = "";

    public Station( final BukRadio plugin, final List<Song> songs, final String stationName ){
        this.plugin = plugin;
        this.songs = songs;
        this.stationName = stationName;
        // Playback starts at once. With an empty list only a warning is logged and songPlayer
        // stays null, so addListener returns false.
        playRandomSong( false );
    }

    public boolean addListener( final Player player ){
        if( songPlayer != null ){
            final PlayerData playerData = PlayerRegistry.getInstance().findPlayer( player.getName() );
            if( playerData != null ){
                // The player is added to the current song player only. Because playSong rebuilds
                // the player from the PlayerData flags set below, the listener is carried over to
                // later songs.
                songPlayer.addPlayer( player );
                playerData.setStationName( stationName );
                playerData.setListening( true );
                return true;
            }
        }
        return false;
    }

    public boolean removeListener( final Player player ){
        if( songPlayer != null ){
            final PlayerData playerData = PlayerRegistry.getInstance().findPlayer( player.getName() );
            if( playerData != null ){
                songPlayer.removePlayer( player );
                playerData.setStationName( "" );
                playerData.setListening( false );
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when nothing is playing. Once songPlayer is null, setEnabled(true) no longer
     * restarts the station; calling playRandomSong does.
     */
    public boolean stop(){
        if( songPlayer != null ){
            songPlayer.destroy();
            // Nothing starts after a stop, and no listener can join the destroyed player.
            nextSongTask.cancel();
            songPlayer = null;
            return true;
        }
        return false;
    }

    /**
     * Returning true only means the list was not empty. On a disabled station playSong returns
     * false, but that result is ignored here.
     */
    public boolean playRandomSong( final boolean allowRepeat ){
        if( !songs.isEmpty() ){
            Song song;
            final Random random = new Random();
            int attempts = 5;
            // Try a few times to avoid repeating the last played title
            do{
                song = songs.get( random.nextInt( songs.size() ) );
            }while( --attempts > 0 && song.getTitle().equalsIgnoreCase( lastTitle ) && !allowRepeat );
            playSong( song );
            return true;
        }
        Logger.warn( "BukRadio", "Unable to play a song, as the library for the station " + stationName + " is empty!" );
        return false;
    }

    public boolean playSong( final Song song ){
        if( !enabled ){
            return false;
        }
        // Only a player that is still playing is stopped and destroyed here; one that is not
        // playing is simply replaced.
        if( songPlayer != null && songPlayer.isPlaying() ){
            songPlayer.setPlaying( false );
            songPlayer.destroy();
        }
        songPlayer = new RadioSongPlayer( song );
        for( final Player player : Bukkit.getOnlinePlayers() ){
            final PlayerData playerData = PlayerRegistry.getInstance().findPlayer( player.getName() );
            // Station names are compared ignoring case, the same way the registry compares player
            // names.
            if( playerData != null && playerData.isListening() && playerData.getStationName().equalsIgnoreCase( stationName ) ){
                songPlayer.addPlayer( player );
                player.sendMessage( RadioItems.getTitlePrefix() + ChatColor.AQUA + "Currently playing " + songPlayer.getSong().getTitle() + "." );
            }
        }
        lastTitle = song.getTitle();
        songPlayer.setAutoDestroy( true );
        startPlayback();
        return true;
    }

    public boolean startPlayback(){
        // Playback starts only when not already playing, and a NextSongTask still pending for an
        // earlier song is cancelled, so only one is ever scheduled.
        if( songPlayer != null && !songPlayer.isPlaying() ){
            songPlayer.setPlaying( true );
            if( nextSongTask != null ){
                nextSongTask.cancel();
            }
            // Schedule the next song on the main thread once this one has finished: getLength()
            // counts song ticks, getSpeed() of them a second.
            final Song song = songPlayer.getSong();
            // The song's ticks are converted to server ticks, at 20 per second. For example,
            // length 400 at speed 10 gives 800 server ticks, which is 40 seconds.
            nextSongTask = plugin.getServer().getScheduler().runTaskLater( plugin, new NextSongTask( this ), (long) ( 20L * song.getLength() / song.getSpeed() ) );
            return true;
        }
        return false;
    }

    public List<Song> getSongs(){
        return songs;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled( final boolean enabled ){
        this.enabled = enabled;
        // A song that ended while the station was disabled is followed by the next one now.
        if( enabled && songPlayer != null && !songPlayer.isPlaying() ){
            playRandomSong( false );
        }
    }

    public String getName(){
        return this.stationName;
    }

    public Song getCurrentSong(){
        // Returns null when the list was empty or after stop.
        if( songPlayer != null ){
            return songPlayer.getSong();
        }
        return null;
    }
}
