// Stand-in for the Bukkit 1.8 API: a configuration section held in memory (nested maps).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path, fullPath;

    /** The root section: only a Configuration may call this. */
    protected MemorySection() {
        this.root = (Configuration) this;
        this.parent = null;
        this.path = this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        ConfigurationSection defaults = getDefaultSection();
        // The default section's values are always merged in, so getKeys also always lists default
        // keys; Bukkit merges them into getValues and getKeys only when the root's
        // options().copyDefaults() is true.
        if (defaults != null) out.putAll(defaults.getValues(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection)
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet())
                    out.put(e.getKey() + "." + sub.getKey(), sub.getValue());
        }
        return out;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    /**
     * The copyDefaults option is not consulted here, while Bukkit's isSet falls back to contains,
     * and so to the defaults, when the root's options().copyDefaults() is true.
     */
    @Override
    public boolean isSet(String path) { return get(path, null) != null; }

    @Override
    public String getCurrentPath() { return fullPath; }

    @Override
    public String getName() { return path; }

    @Override
    public Configuration getRoot() { return root; }

    @Override
    public ConfigurationSection getParent() { return parent; }

    @Override
    public Object get(String path) { return get(path, getDefault(path)); }

    /** The own value at the path, or def; the root's defaults are not consulted (as for every getX(path, def)). */
    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // The path separator is always '.', while Bukkit takes it from the root's
        // options().pathSeparator().
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = map.get(path);
            return v == null ? def : v;
        }
        Object section = map.get(path.substring(0, dot));
        return section instanceof ConfigurationSection ? ((ConfigurationSection) section).get(path.substring(dot + 1), def) : def;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object section = map.get(key);
            if (!(section instanceof ConfigurationSection)) {
                if (value == null) return;
                section = createSection(key);
            }
            ((ConfigurationSection) section).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            createSection(path, (Map<?, ?>) value);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object section = map.get(path.substring(0, dot));
            if (!(section instanceof ConfigurationSection)) section = createSection(path.substring(0, dot));
            return ((ConfigurationSection) section).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) section.set(String.valueOf(e.getKey()), e.getValue());
        return section;
    }

    @Override
    public String getString(String path) {
        Object v = get(path);
        // A configuration section found at the path gives null here, and def in the two-argument
        // form, while Bukkit returns the section's toString().
        return v == null || v instanceof ConfigurationSection ? null : v.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    @Override
    public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path) { return (int) getLong(path); }

    @Override
    public int getInt(String path, int def) { return (int) getLong(path, def); }

    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override
    public boolean getBoolean(String path) { return get(path) instanceof Boolean && (Boolean) get(path); }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object v = get(path, def);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    @Override
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }

    @Override
    public double getDouble(String path) { return get(path) instanceof Number ? ((Number) get(path)).doubleValue() : 0; }

    @Override
    public double getDouble(String path, double def) {
        Object v = get(path, def);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    @Override
    public long getLong(String path) { return get(path) instanceof Number ? ((Number) get(path)).longValue() : 0; }

    @Override
    public long getLong(String path, long def) {
        Object v = get(path, def);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    @Override
    public List<?> getList(String path) { return get(path) instanceof List ? (List<?>) get(path) : null; }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object v = get(path, def);
        return v instanceof List ? (List<?>) v : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        // Every non-null element is kept as its toString(), so maps or lists inside the list come
        // through as text; Bukkit keeps only strings and primitive wrappers and drops the rest.
        if (list != null) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v == null) v = getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults == null || defaults == this) return null;
        return fullPath.isEmpty() ? defaults : defaults.getConfigurationSection(fullPath);
    }

    @Override
    public void addDefault(String path, Object value) { root.addDefault(fullPath.isEmpty() ? path : fullPath + "." + path, value); }

    /** The values as plain nested maps (for saving). */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet())
            out.put(e.getKey(), e.getValue() instanceof MemorySection ? ((MemorySection) e.getValue()).toMap() : e.getValue());
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
