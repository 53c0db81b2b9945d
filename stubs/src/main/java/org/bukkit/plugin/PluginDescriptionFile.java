// Stand-in for the Bukkit 1.8 API: a plug-in's plugin.yml (name, main, version, authors, website, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, main, version, description, website;
    private final List<String> authors = new ArrayList<>(), depend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<String, Object> map;
        try {
            map = (Map<String, Object>) new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null)
            throw new InvalidDescriptionException(null, "plugin.yml needs name, main and version");
        // The name's characters are not checked here; Bukkit throws InvalidDescriptionException
        // for anything beyond letters, digits, space, underscore, dot and hyphen.
        name = map.get("name").toString().replace(' ', '_');
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        website = map.get("website") == null ? null : map.get("website").toString();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        // A depend, authors or commands value of the wrong type is silently skipped here, where
        // Bukkit throws InvalidDescriptionException.
        if (map.get("authors") instanceof List) for (Object a : (List<?>) map.get("authors")) authors.add(String.valueOf(a));
        if (map.get("depend") instanceof List) for (Object d : (List<?>) map.get("depend")) depend.add(String.valueOf(d));
        if (map.get("commands") instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet())
                commands.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>());
    }

    public String getName() { return name; }

    public String getMain() { return main; }

    public String getVersion() { return version; }

    public String getDescription() { return description; }

    public String getWebsite() { return website; }

    public List<String> getAuthors() { return Collections.unmodifiableList(authors); }

    public List<String> getDepend() { return Collections.unmodifiableList(depend); }

    public Map<String, Map<String, Object>> getCommands() { return commands; }

    public String getFullName() { return name + " v" + version; }
}
