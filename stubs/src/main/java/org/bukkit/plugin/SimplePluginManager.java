// Stand-in for the Bukkit 1.8 API: keeps the plug-ins and delivers events to their @EventHandler methods.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final JavaPluginLoader loader;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler info;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.info = info;
        }
    }

    public SimplePluginManager(Server instance, SimpleCommandMap commandMap) {
        this.server = instance;
        this.commandMap = commandMap;
        this.loader = new JavaPluginLoader(instance);
    }

    /** Loads every *.jar in the folder, each after the plug-ins its plugin.yml depends on; a jar that fails is reported and skipped. */
    public Plugin[] loadPlugins(File directory) {
        List<Plugin> result = new ArrayList<>();
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        // A path that is not a directory gives an empty array here, while Bukkit throws
        // IllegalArgumentException.
        if (files == null) return new Plugin[0];
        Arrays.sort(files);
        List<File> waiting = new ArrayList<>(Arrays.asList(files));
        for (boolean progress = true; progress; ) {
            progress = false;
            for (File file : new ArrayList<>(waiting)) {
                try {
                    // Only depend decides the load order here; Bukkit also honours softdepend and
                    // loadbefore.
                    if (!plugins.keySet().containsAll(loader.getPluginDescription(file).getDepend())) continue;
                    waiting.remove(file);
                    progress = true;
                    Plugin plugin = loader.loadPlugin(file);
                    // A later jar with the same name is still loaded and replaces the earlier one
                    // in the map; Bukkit skips it as an ambiguous plug-in name.
                    plugins.put(plugin.getName(), plugin);
                    plugin.onLoad();
                    result.add(plugin);
                } catch (Throwable ex) {
                    waiting.remove(file);
                    progress = true;
                    server.getLogger().severe("Could not load '" + file.getPath() + "' in folder '" + directory.getPath() + "': " + ex);
                }
            }
        }
        for (File file : waiting) server.getLogger().severe("Could not load '" + file.getPath() + "': a plug-in it depends on is missing");
        return result.toArray(new Plugin[0]);
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name.replace(' ', '_')); }

    @Override
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) { return isPluginEnabled(getPlugin(name)); }

    @Override
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    /** Registers the plugin.yml commands (fallback prefix: the plug-in's name), then calls onEnable. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        commandMap.registerAll(plugin.getDescription().getName(), PluginCommandYamlParser.parse(plugin));
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().severe("Error occurred while enabling " + plugin.getDescription().getFullName());
            ex.printStackTrace(System.out);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().severe("Error occurred while disabling " + plugin.getDescription().getFullName());
            ex.printStackTrace(System.out);
        }
        // Bukkit also unregisters the plug-in's services and messaging channels and catches a
        // failing cancelTasks; here such an exception skips the handler removal.
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) disablePlugin(list.get(i));
    }

    /** Finds the listener's public and own @EventHandler methods with one Event parameter. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        List<Method> methods = new ArrayList<>(Arrays.asList(listener.getClass().getMethods()));
        for (Method m : listener.getClass().getDeclaredMethods()) if (!methods.contains(m)) methods.add(m);
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic()) continue;
            // Bukkit also requires the event class to provide a static getHandlerList and throws
            // IllegalPluginAccessException without one; no such check is made here.
            if (m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /** Calls every matching handler, LOWEST priority first; a failing handler is reported and the rest still run. */
    @Override
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // Matching by isInstance lets a handler for a supertype receive subclass events;
            // Bukkit dispatches only through the fired event's own HandlerList.
            if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException ex) {
                server.getLogger().severe("Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName());
                ex.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
