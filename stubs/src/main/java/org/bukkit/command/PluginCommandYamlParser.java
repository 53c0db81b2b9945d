// Stand-in for the Bukkit 1.8 API: makes the PluginCommands a plug-in declares in plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        // Names and aliases containing a colon are kept here; Bukkit logs and skips them.
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> keys = entry.getValue();
            if (keys.get("description") != null) command.setDescription(keys.get("description").toString());
            if (keys.get("usage") != null) command.setUsage(keys.get("usage").toString());
            if (keys.get("permission") != null) command.setPermission(keys.get("permission").toString());
            if (keys.get("permission-message") != null) command.setPermissionMessage(keys.get("permission-message").toString());
            Object aliases = keys.get("aliases");
            List<String> names = new ArrayList<>();
            if (aliases instanceof List) for (Object a : (List<?>) aliases) names.add(a.toString());
            else if (aliases != null) names.add(aliases.toString());
            command.setAliases(names);
            commands.add(command);
        }
        return commands;
    }
}
