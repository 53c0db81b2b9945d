/*
 * Writes messages to the server's Bukkit logger at info, warning or severe level. Tagged overloads
 * prefix the message with "[tag] ", and the other names are aliases that delegate to the three
 * tagged methods.
 */
package net.lorrovan.commons.player.helpers;

import org.bukkit.Bukkit;

/**
 * Writes tagged lines, such as "[Tag] message", to the server log.
 */
public class Logger {

    public static void info(String tag, String message) {
        Bukkit.getLogger().info("[" + tag + "] " + message);
    }

    public static void warning(String tag, String message) {
        Bukkit.getLogger().warning("[" + tag + "] " + message);
    }

    public static void error(String tag, String message) {
        Bukkit.getLogger().severe("[" + tag + "] " + message);
    }

    /**
     * The detail (an exception's message) follows the message as it is.
     */
    public static void error(String tag, String message, Object detail) {
        // The detail is appended with no separator, so message "Failed: " with detail "timeout"
        // logs "[Tag] Failed: timeout". A null detail appends "null".
        error(tag, message + detail);
    }

    /**
     * Untagged overloads write the message as given, with no prefix.
     */
    public static void error(String message) {
        Bukkit.getLogger().severe(message);
    }

    public static void warn(String message) {
        Bukkit.getLogger().warning(message);
    }

    public static void log(String message) {
        Bukkit.getLogger().info(message);
    }

    public static void warn(String tag, String message) {
        warning(tag, message);
    }

    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
