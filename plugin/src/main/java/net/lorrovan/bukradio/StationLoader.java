/*
 * Builds the radio stations from the plugin's data folder. loadGlobalSettings reads the songs
 * directory and the join flag from the configuration. loadStations then turns each subfolder of
 * that directory into a RadioStation, stored in the shared StationRegistry under the folder's
 * name. loadStations reads songsDirectory, so loadGlobalSettings must run first, and reload runs
 * them in that order.
 */
package net.lorrovan.bukradio;

import com.xxmicloxx.NoteBlockAPI.NBSDecoder;
import com.xxmicloxx.NoteBlockAPI.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrovan.utility.support.ConsoleLogger;
import net.lorrovan.bukradio.station.RadioStation;
import net.lorrovan.bukradio.station.StationRegistry;

import org.bukkit.configuration.Configuration;

public class StationLoader {

    private BukRadio plugin;
    private Configuration config;
    private File songsDirectory;
    private boolean radioOnJoin;

    public StationLoader(BukRadio plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public void loadGlobalSettings() {
        ConsoleLogger.info("BukRadio", "Loading global settings...");
        // The path is resolved against the plugin's data folder, and with no setting it falls back
        // to a subfolder named songs.
        songsDirectory = new File(plugin.getDataFolder(), config.getString("global-settings.songs-directory", "songs"));
        ConsoleLogger.info("BukRadio", "Songs directory is set as " + songsDirectory.getAbsolutePath());
        radioOnJoin = config.getBoolean("global-settings.radio-on-join", true);
        ConsoleLogger.info("BukRadio", "Should players get a radio on join: " + radioOnJoin);
        ConsoleLogger.info("BukRadio", "Global settings successfully loaded!");
    }

    public void loadStations() {
        // Clearing first means a reload drops stations whose folders were removed, and a missing
        // songs directory leaves the registry empty.
        StationRegistry.getInstance().getStations().clear();
        ConsoleLogger.info("BukRadio", "Loading stations!");
        if (!songsDirectory.exists()) {
            ConsoleLogger.warning("BukRadio", "Couldn't load stations for the StationHandler as the songs directory does not exist!");
            ConsoleLogger.warning("BukRadio", "Was looking in the directory: " + songsDirectory.getAbsolutePath());
            return;
        }

        File[] childFolders = songsDirectory.listFiles();
        for (int i = 0; i < childFolders.length; i++) {
            if (childFolders[i] != null && childFolders[i].isDirectory() && childFolders[i].getName() != null) {
                List<String> possibleSongs = new ArrayList<>();
                for (String songFile : childFolders[i].list()) {
                    // Only names ending in .nbs are kept, each at most once, so other files and
                    // nested folders never become songs.
                    if (songFile.endsWith(".nbs") && !possibleSongs.contains(songFile)) {
                        possibleSongs.add(songFile);
                    }
                }
                Collections.shuffle(possibleSongs); // Shuffle the list of possible songs
                List<Song> lib = new ArrayList<>();
                for (String songFile : possibleSongs) {
                    try {

                        File file = new File(childFolders[i], songFile);
                        System.out.println("File path: " + file.getAbsolutePath());
                        Song song = NBSDecoder.parse(file);

                        if (song != null && !lib.contains(song)) {
                            // The list was shuffled before this cap, so a folder with eight valid
                            // songs yields a random five of them, which can differ on each load.
                            if (lib.size() < 5) {
                                lib.add(song);
                                ConsoleLogger.info("BukRadio", "Adding song: " + songFile + " to station: " + childFolders[i].getName());
                            }
                        }

                    } catch (Exception e) {
                        // A file that fails to parse is logged and skipped, and the loop goes on
                        // with the rest of that folder's songs.
                        ConsoleLogger.info("BukRadio", "Error loading song file: " + songFile + " in " + childFolders[i].getName());
                        ConsoleLogger.error(e.toString());
                    }
                }
                // A station is registered even when no song loaded, in which case it gets an empty
                // list.
                RadioStation station = new RadioStation(plugin, lib, childFolders[i].getName());
                StationRegistry.getInstance().getStations().put(childFolders[i].getName(), station);
            }
        }
    }

    public void reload() {
        loadGlobalSettings();
        loadStations();
    }

    /**
     * Set by loadGlobalSettings, and false until that has run.
     */
    public boolean getRadioOnJoin() {
        return radioOnJoin;
    }

}
