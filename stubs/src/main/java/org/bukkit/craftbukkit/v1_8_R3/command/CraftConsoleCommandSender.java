// Stand-in for CraftBukkit v1_8_R3: the console as a command sender; its messages are printed as "[Console] text".
package org.bukkit.craftbukkit.v1_8_R3.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Prints messages; isPermissionSet is always true here, while the real console reports unset
 * permissions as unset.
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) { System.out.println("[Console] " + ChatColor.stripColor(message)); }

    @Override
    public void sendMessage(String[] messages) { for (String m : messages) sendMessage(m); }

    @Override
    public Server getServer() { return Bukkit.getServer(); }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }

    @Override
    public boolean isPermissionSet(String name) { return true; }

    @Override
    public boolean hasPermission(String name) { return true; }
}
