// Stand-in for the Bukkit 1.8 API: thrown when a disabled plug-in uses the server.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) { super(msg); }
}
