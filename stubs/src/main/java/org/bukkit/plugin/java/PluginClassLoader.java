// Stand-in for the Bukkit 1.8 API: the class loader of one plug-in jar (parent first) that makes its main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    /** Every plug-in's loader: a plug-in sees the classes of the others, as it does on a server. */
    private static final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    final JavaPlugin plugin;

    PluginClassLoader(Server server, ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file)
            throws InvalidPluginException, MalformedURLException {
        super(new URL[] {file.toURI().toURL()}, parent);
        loaders.add(this);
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

    /**
     * Unlike Bukkit's loader, this one searches its own jar before other plug-ins' classes, keeps
     * no shared cache of found classes, and does not refuse org.bukkit and net.minecraft names.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException ex) {
            for (PluginClassLoader other : loaders) {
                if (other == this) continue;
                Class<?> found = other.findLoadedClass(name);
                try {
                    return found != null ? found : other.findOwn(name);
                } catch (ClassNotFoundException ignored) {
                    // not in that jar either
                }
            }
            throw ex;
        }
    }

    private Class<?> findOwn(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            return found != null ? found : super.findClass(name);
        }
    }
}
