// Stand-in for the Bukkit 1.8 API: a command with its name, aliases, usage and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public abstract class Command {
    private String name, label, nextLabel;
    private List<String> aliases, activeAliases;
    private CommandMap commandMap;
    protected String description, usageMessage;
    private String permission, permissionMessage;

    protected Command(String name) { this(name, "", "/" + name, new ArrayList<String>()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = this.label = this.nextLabel = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = aliases;
        this.activeAliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }

    public boolean setName(String name) {
        if (isRegistered()) return false;
        this.name = name;
        return true;
    }

    public String getLabel() { return label; }

    public boolean setLabel(String name) {
        this.nextLabel = name;
        if (isRegistered()) return false;
        this.label = name;
        return true;
    }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    public String getPermissionMessage() { return permissionMessage; }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }

    /** True when the sender may run this command; otherwise tells the sender so. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        // A custom message is sent as one raw line, even when empty; Bukkit sends nothing for an
        // empty message and otherwise replaces <permission> and splits lines.
        target.sendMessage(permissionMessage != null ? permissionMessage
            : ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
        return false;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }

    public boolean register(CommandMap commandMap) {
        if (!allowChangesFrom(commandMap)) return false;
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (!allowChangesFrom(commandMap)) return false;
        this.commandMap = null;
        this.activeAliases = new ArrayList<>(aliases);
        this.label = nextLabel;
        return true;
    }

    private boolean allowChangesFrom(CommandMap commandMap) { return this.commandMap == null || this.commandMap == commandMap; }

    public boolean isRegistered() { return commandMap != null; }

    public List<String> getAliases() { return activeAliases; }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        if (!isRegistered()) this.activeAliases = new ArrayList<>(aliases);
        return this;
    }

    public String getDescription() { return description; }

    public Command setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getUsage() { return usageMessage; }

    public Command setUsage(String usage) {
        this.usageMessage = usage;
        return this;
    }

    @Override
    public String toString() { return getClass().getName() + '(' + name + ')'; }
}
