// Stand-in for the Bukkit 1.8 API: thrown when a configuration file cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
