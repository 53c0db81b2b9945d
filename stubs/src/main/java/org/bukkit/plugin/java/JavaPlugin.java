// Stand-in for the Bukkit 1.8 API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private Server server;
    private File file, dataFolder, configFile;
    private PluginClassLoader classLoader;
    private PluginDescriptionFile description;
    private FileConfiguration newConfig;
    private Logger logger;

    public JavaPlugin() {}

    final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, PluginClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.configFile = new File(dataFolder, "config.yml");
        // Bukkit uses a PluginLogger that prefixes each message with the plug-in's name; this is a
        // plain named Logger under the server's.
        this.logger = Logger.getLogger(description.getName());
        this.logger.setParent(server.getLogger());
    }

    @Override
    public final File getDataFolder() { return dataFolder; }

    protected File getFile() { return file; }

    protected final ClassLoader getClassLoader() { return classLoader; }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final boolean isEnabled() { return isEnabled; }

    final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** A new configuration from the data folder's config.yml, with the jar's config.yml as defaults. */
    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        // Defaults are always read as UTF-8 here; Bukkit uses the platform charset unless the
        // plug-in declares UTF-8 awareness.
        if (defaults != null) newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.severe("Could not save config to " + configFile + ": " + ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(dataFolder, resourcePath);
        outFile.getParentFile().mkdirs();
        try (InputStream stream = in) {
            if (!outFile.exists() || replace) Files.copy(stream, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
        } catch (IOException ex) {
            logger.severe("Could not save " + outFile.getName() + " to " + outFile + ": " + ex);
        }
    }

    /** A resource from the plug-in's own jar (not from the parent class path). */
    @Override
    public InputStream getResource(String filename) {
        try {
            // Bukkit throws IllegalArgumentException for a null filename before the lookup; this
            // stub makes no such check.
            URL url = classLoader.findResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name.toLowerCase());
        // Here the prefixed name is tried only when the plain name finds nothing; Bukkit also
        // tries it when the plain name belongs to another plug-in, so such a clash gives null
        // here.
        if (command == null) command = server.getPluginCommand(description.getName().toLowerCase() + ":" + name.toLowerCase());
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {}

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public String toString() { return description.getFullName(); }
}
