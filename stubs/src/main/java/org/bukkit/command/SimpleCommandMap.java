// Stand-in for the Bukkit 1.8 API: the server's command map (names, aliases, fallback:name).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    /**
     * Starts empty; Bukkit's constructor registers its built-in server commands.
     */
    public SimpleCommandMap(Server server) { this.server = server; }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) for (Command c : commands) register(fallbackPrefix, c);
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) { return register(command.getName(), fallbackPrefix, command); }

    /** Registers under the label, the aliases and fallbackPrefix:label; false when the label was taken. */
    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase().trim();
        fallbackPrefix = fallbackPrefix.toLowerCase().trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        List<String> aliases = new ArrayList<>(command.getAliases());
        for (String alias : aliases) if (!register(alias, command, true, fallbackPrefix)) command.getAliases().remove(alias);
        if (!registered) command.setLabel(fallbackPrefix + ":" + label);
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label.toLowerCase().trim(), command);
        if (isAlias && knownCommands.containsKey(label)) return false;
        Command existing = knownCommands.get(label);
        if (existing != null && existing.getLabel().equals(label)) return false;
        if (!isAlias) command.setLabel(label);
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        // Trims and splits on runs of spaces; Bukkit splits on each single space.
        String[] args = commandLine.trim().split(" +");
        if (args.length == 0 || args[0].isEmpty()) return false;
        String sentLabel = args[0].toLowerCase();
        Command target = getCommand(sentLabel);
        if (target == null) return false;
        try {
            target.execute(sender, sentLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command c : knownCommands.values()) c.unregister(this);
        knownCommands.clear();
    }

    @Override
    public Command getCommand(String name) { return knownCommands.get(name.toLowerCase()); }

    public Collection<Command> getCommands() { return Collections.unmodifiableCollection(knownCommands.values()); }

    public Server getServer() { return server; }
}
