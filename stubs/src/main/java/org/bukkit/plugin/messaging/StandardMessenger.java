// Stand-in for the Bukkit 1.8 API: keeps the outgoing channels of each plug-in.
package org.bukkit.plugin.messaging;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Unlike Bukkit, this accepts channel names over 16 characters and the reserved REGISTER
        // and UNREGISTER channels.
        if (plugin == null || channel == null) throw new IllegalArgumentException("Plugin and channel cannot be null");
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.getOrDefault(plugin, Set.of()).contains(channel); }
}
