// Stand-in for the Bukkit 1.8 API: a command declared in plugin.yml, run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.usageMessage = "";
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A failed permission check returns false here; Bukkit returns true.
        if (!owningPlugin.isEnabled() || !testPermission(sender)) return false;
        boolean success;
        try {
            // With no executor set the command fails here; Bukkit falls back to the owning plugin.
            success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin "
                + owningPlugin.getDescription().getFullName(), ex);
        }
        if (!success && usageMessage.length() > 0)
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    @Override
    public Plugin getPlugin() { return owningPlugin; }
}
