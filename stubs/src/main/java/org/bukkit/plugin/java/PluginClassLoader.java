// Stand-in for the Bukkit 1.8 API: the class loader of one plug-in jar (parent first) that makes its main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    final JavaPlugin plugin;

    PluginClassLoader(Server server, ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file)
            throws InvalidPluginException, MalformedURLException {
        super(new URL[] {file.toURI().toURL()}, parent);
        try {
            Class<?> main = Class.forName(description.getMain(), true, this);
            plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        } catch (ClassCastException ex) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin", ex);
        } catch (ReflectiveOperationException ex) {
            throw new InvalidPluginException("Cannot make " + description.getMain(), ex);
        }
        plugin.init(server, description, dataFolder, file, this);
    }
}
