/*
 * Starts and stops the plugin. On enable it copies the bundled config and sample songs into the
 * data folder and registers the /br command. It then builds a RadioLoader, which reads settings
 * and stations, sets up the database from the "mysql" config section, and registers the core
 * commands and both listeners. On disable it saves every registered player and then closes the
 * database. The command and listener reach the loader through getRadioLoader.
 */
package net.lorrovan.bukradio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import net.lorrovan.bukradio.command.RadioCommand;
import net.lorrovan.bukradio.listener.RadioListener;
import net.lorrovan.command.CommandManager;
import net.lorrovan.commands.*;
import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.listener.CoreListener;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;

import org.bukkit.command.Command;
import org.bukkit.plugin.java.JavaPlugin;

public class BukRadio extends JavaPlugin {

    private RadioLoader radioLoader;
    private boolean loaded = false;

    @Override
    public void onEnable(){
        //Default config setup
        saveDefaultConfig();
        // Passing true makes saveResource overwrite on every enable, so edits to
        // example-config.yml or the sample songs are replaced at restart. saveDefaultConfig leaves
        // an existing config.yml alone.
        saveResource("example-config.yml", true);
        //Song setup
        saveResource("songs/pop/DJ Got Us Fallin' in Love.nbs", true);
        saveResource("songs/pop/Fireflies.nbs", true);
        saveResource("songs/oldies/What is Love.nbs", true);
        saveResource("songs/games/Pokemon Theme Song.nbs", true);
        saveResource("songs/games/Song of Storms.nbs", true);

        getCommand("br").setExecutor(new RadioCommand(this)); //Register commands
        radioLoader = new RadioLoader(this); //Setup data loader
        // loadSettings must run first because it sets the songs directory that loadStations reads.
        radioLoader.loadSettings(); //Load basic settings
        radioLoader.loadStations();
        //GDK core: database and commands; its listener keeps the player lifecycle
        DatabaseManager.getInstance().setupFromConfig(this, "mysql");
        for (Command command : new Command[] {new StatsCommand(this), new HelpCommand(this), new MessageCommand(this), new ReplyCommand(this), new KickCommand(this), new BanCommand(this),
                new PardonCommand(this), new SetBansCommand(this), new MuteCommand(this), new AddCoinsCommand(this), new AddTokensCommand(this), new SetRankCommand(this)})
            CommandManager.registerCommand(command);
        registerListener();
    }

    /**
     * Deletes any old copy first, so the append-mode writer starts on an empty file. It then
     * copies the bundled resource line by line as UTF-8, and a failure is only logged.
     */
    private void writeExampleConfig(){
        File file = new File(getDataFolder(), "example-config.yml");
        if (file.exists()) {
            file.delete();
            file = new File(getDataFolder(), "example-config.yml");
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getResource("example-config.yml"), "UTF8"));
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            String line = null;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
            br.close();
            bw.close();
        } catch (Exception e) {
            Logger.info("BukRadio", "Exception while writing example-config.yml " + e);
        }
    }

    @Override
    public void onDisable() {
        // Every player is saved while the database manager is still open; close comes last.
        for (CorePlayer player : PlayerRegistry.getInstance().getPlayers()) DatabaseManager.getInstance().saveUser(player);
        DatabaseManager.getInstance().close();
    }

    //Registers the listeners.
    private void registerListener() {
        // The RadioListener constructor registers itself with the plugin manager, so creating it
        // is enough.
        new RadioListener(this);
        new CoreListener(this);
    }

    public RadioLoader getRadioLoader(){
        return this.radioLoader;
    }

    public boolean isLoaded(){
        return this.loaded;
    }


}
