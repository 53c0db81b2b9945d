// Stand-in for the Bukkit 1.8 API: thrown when a plug-in jar cannot be loaded.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
    public InvalidPluginException(String message, Throwable cause) { super(message, cause); }
}
