/*
 * Static helpers for a coloured chat prefix, which ends in gold so the text that follows is gold,
 * and for checking whether a named plugin is enabled.
 */
package net.lorrovan.gdk.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PluginUtils {

    public static String getPrefix() {
        return ChatColor.GREEN + "" + ChatColor.BOLD + "GDK" + ChatColor.RESET +
                ChatColor.WHITE + " ♦ " + ChatColor.GOLD;
    }

    /**
     * Returns false when no plugin by that name is registered, and otherwise the plugin's enabled
     * state.
     */
    public static boolean isPluginEnabled(String pluginName) {
        PluginManager pm = Bukkit.getPluginManager();
        Plugin plugin = pm.getPlugin(pluginName);
        return plugin != null && plugin.isEnabled();
    }

}
