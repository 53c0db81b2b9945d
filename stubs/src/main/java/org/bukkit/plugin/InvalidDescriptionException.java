// Stand-in for the Bukkit 1.8 API: thrown for a missing or broken plugin.yml.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause, String message) { super(message, cause); }
}
