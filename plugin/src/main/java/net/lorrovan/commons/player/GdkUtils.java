/*
 * Two static helpers: a coloured chat prefix for messages and a check that a named plugin is
 * loaded and enabled.
 */
package net.lorrovan.commons.player;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class GdkUtils {

    public static String prefix() {
        return ChatColor.GREEN + "" + ChatColor.BOLD + "GDK" + ChatColor.RESET + ChatColor.WHITE + " ♦ " + ChatColor.GOLD;
    }

    public static boolean isPluginEnabled(String name) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        // An unknown name gives a null plugin, which counts as not enabled.
        return plugin != null && plugin.isEnabled();
    }
}
