package net.lorrovan.bukradio;

import com.xxmicloxx.NoteBlockAPI.NBSDecoder;
import com.xxmicloxx.NoteBlockAPI.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrovan.bukradio.station.Station;
import net.lorrovan.bukradio.station.StationManager;
import net.lorrovan.commons.player.helpers.Logger;

import org.bukkit.configuration.Configuration;

/**
 * Loads the data given from the NoteBlockAPI and creates the playable content for the
 * BukRadio plugin. Basically a data loader and converter.
 */
public class RadioLoader {
    
    private BukRadio plugin;
    private Configuration config;

    //Simple settings
    private File songsDirectory; //Where to look for NBSfiles
    private boolean radioOnJoin;

    public RadioLoader(BukRadio plugin){
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    /**
     * Loads the configuration values from the plugin's configuration.
     */
    public void loadSettings(){
        Logger.info("BukRadio", "Loading global settings...");
        this.config = plugin.getConfig(); // reloadConfig() makes a new one
        // The path is relative to the plugin data folder; the default "songs" is where onEnable
        // writes the bundled songs.
        this.songsDirectory = new File(plugin.getDataFolder(), config.getString("global-settings.songs-directory", "songs"));
        Logger.info("BukRadio", "Songs directory is set as " + songsDirectory.getAbsolutePath());
        // Defaults to true when the key is absent.
        this.radioOnJoin = config.getBoolean("global-settings.radio-on-join", true);
        Logger.info("BukRadio", "Should players get a radio on join: " + radioOnJoin);
        Logger.info("BukRadio", "Global settings successfully loaded!");
    }

    /**
     * Loads all the stations, one for each folder in the songs directory.
     */
    public void loadStations(){
        // Clearing first means a reload that finds no songs directory leaves no stations at all,
        // not the old ones.
        for (Station old : StationManager.getInstance().getStations().values()) { //Stop Old Stations
            old.stop();
        }
        StationManager.getInstance().getStations().clear(); //Clear Old Stations
        Logger.info("BukRadio", "Loading stations!");

        if (!songsDirectory.exists()){
            Logger.warning("BukRadio", "Couldn't load stations for the StationHandler as the songs directory does not exist!");
            Logger.warning("BukRadio", "Was looking in the directory: " + songsDirectory.getAbsolutePath());
            return;
        }

        File[] dirs = songsDirectory.listFiles();

        // Each subdirectory becomes one station named after the folder; plain files directly in
        // the songs directory are ignored.
        for (int i = 0; i < dirs.length; i++){
            if (dirs[i] == null) continue;
            if (!dirs[i].isDirectory()) continue;
            if (dirs[i].getName() == null) continue;

            List<String> possibleFiles = new ArrayList<String>();

            for (String path : dirs[i].list()){ //Reference folder
                if (path.endsWith(".nbs") && !possibleFiles.contains(path)){
                    possibleFiles.add(path);
                }
            }

            //Shuffle through that list of possible files
            Collections.shuffle(possibleFiles);

            // The list is shuffled before the cap below, so a folder with eight .nbs files yields
            // a random five on each load; every file is still parsed.
            List<Song> toPlay = new ArrayList<Song>();
            for (String targetSong : possibleFiles) {
                try {
                    File file = new File(dirs[i], targetSong);
                    System.out.println("File path: " + file.getAbsolutePath());
                    Song current = NBSDecoder.parse(file);
                    if (current != null) {
                        if (!toPlay.contains(current)) { //Don't want duplicated songs..
                            if (toPlay.size() < 5) { //Make sure it only loads up to 5 songs.
                                toPlay.add(current);
                                Logger.info("BukRadio", "Adding song: " + targetSong + " to station: " + dirs[i].getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    //Skip over the song.
                    Logger.info("BukRadio", "Error loading song file: " + targetSong + " in " + dirs[i].getName());
                    // A file that fails to parse is logged and skipped; the station is still built
                    // from the remaining songs.
                    Logger.error(e.toString());
                    continue;
                }
            }
            //Make the new station and add it to the mapping.
            Station station = new Station(plugin, toPlay, dirs[i].getName());
            // Keyed by the folder name as it appears on disk; a later put with the same name
            // replaces the earlier station.
            StationManager.getInstance().getStations().put(dirs[i].getName(), station);
        }
    }

    /**
     * Essentially re-runs the loaders, e.g. loadSettings() and loadStations()
     */
    public void reload(){
        // Settings go first so loadStations uses the current songs directory.
        loadSettings();
        loadStations();
    }

    public boolean isRadioOnJoin(){
        return this.radioOnJoin;
    }
}
