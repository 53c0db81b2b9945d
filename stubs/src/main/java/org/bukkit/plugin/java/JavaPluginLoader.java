// Stand-in for the Bukkit 1.8 API: loads plug-in jars by their plugin.yml and turns them on and off.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    final Server server;

    public JavaPluginLoader(Server instance) { this.server = instance; }

    /**
     * Every failure comes out as InvalidPluginException here; Bukkit throws
     * InvalidDescriptionException for a missing or unreadable plugin.yml.
     */
    public PluginDescriptionFile getPluginDescription(File file) throws InvalidPluginException {
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) throw new InvalidPluginException("Jar does not contain plugin.yml", null);
            return new PluginDescriptionFile(jar.getInputStream(entry));
        } catch (InvalidPluginException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InvalidPluginException(ex.toString(), ex);
        }
    }

    /** Makes the jar's main class; its data folder is plugins/&lt;name&gt;/ beside the jar. Not yet enabled. */
    public Plugin loadPlugin(File file) throws InvalidPluginException {
        try {
            PluginDescriptionFile description = getPluginDescription(file);
            File dataFolder = new File(file.getParentFile(), description.getName());
            return new PluginClassLoader(server, server.getClass().getClassLoader(), description, dataFolder, file).plugin;
        } catch (InvalidPluginException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InvalidPluginException(ex.toString(), ex);
        }
    }

    /**
     * Unlike Bukkit, no PluginEnableEvent is fired.
     */
    public void enablePlugin(Plugin plugin) {
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * Unlike Bukkit, no PluginDisableEvent is fired.
     */
    public void disablePlugin(Plugin plugin) {
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
