// Stand-in for the Bukkit 1.8 API: a command that names the plug-in owning it.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
