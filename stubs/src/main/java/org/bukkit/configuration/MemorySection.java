// Stand-in for the Paper server API (org.bukkit.configuration): a section kept in memory as an ordered map;
// nested maps are sections. Values missing here fall back to the root's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Bukkit's MemorySection, this has no options, so there is neither a custom path separator
 * nor copyDefaults, and it lacks Bukkit's getters for item stacks, colours, locations, vectors and
 * other serializable objects.
 */
public class MemorySection implements ConfigurationSection {

    private static final char SEPARATOR = '.';

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** The root section; only a Configuration may use this. */
    protected MemorySection() {
        if (!(this instanceof Configuration))
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /** The path of key below section, from the root. */
    public static String createPath(ConfigurationSection section, String key) {
        String base = section.getCurrentPath();
        if (base == null || base.isEmpty())
            return key == null ? "" : key;
        return key == null || key.isEmpty() ? base : base + SEPARATOR + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Bukkit also adds the default section's keys here when copyDefaults is on; with no such
        // option this stub lists only keys set in this section and its child sections.
        Set<String> result = new LinkedHashSet<>();
        collectKeys(result, this, "", deep);
        return result;
    }

    private static void collectKeys(Set<String> output, MemorySection section, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection child)
                collectKeys(output, child, prefix + entry.getKey() + SEPARATOR, true);
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        // Defaults are never merged in, unlike Bukkit with copyDefaults on.
        Map<String, Object> result = new LinkedHashMap<>();
        collectValues(result, this, "", deep);
        return result;
    }

    private static void collectValues(Map<String, Object> output, MemorySection section, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.put(prefix + entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child)
                collectValues(output, child, prefix + entry.getKey() + SEPARATOR, true);
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        // Bukkit counts a path that only the defaults have as set when copyDefaults is on; this
        // stub ignores defaults in every case.
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() { return fullPath; }

    @Override
    public String getName() { return path; }

    @Override
    public Configuration getRoot() { return root; }

    @Override
    public ConfigurationSection getParent() { return parent; }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    /** The value at path set in this configuration, or def (defaults are not consulted). */
    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty())
            return this;
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            if (!(section.map.get(path.substring(start, dot)) instanceof MemorySection child))
                return def;
            section = child;
            start = dot + 1;
        }
        Object result = section.map.get(path.substring(start));
        return result == null ? def : result;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            String name = path.substring(start, dot);
            if (section.map.get(name) instanceof MemorySection child) {
                section = child;
            } else {
                if (value == null)
                    return;
                section = (MemorySection) section.createSection(name);
            }
            start = dot + 1;
        }
        String key = path.substring(start);
        // Bukkit's set stores a Map, or a section from elsewhere, as the plain value; this stub
        // instead builds a new section under the key and copies the entries into it.
        if (value == null)
            section.map.remove(key);
        else if (value instanceof Map<?, ?> values)
            section.createSection(key, values);
        else if (value instanceof ConfigurationSection other && other != section.map.get(key))
            section.createSection(key, other.getValues(false));
        else
            section.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
            String name = path.substring(start, dot);
            section = section.map.get(name) instanceof MemorySection child ? child
                    : (MemorySection) section.createSection(name);
            start = dot + 1;
        }
        String key = path.substring(start);
        MemorySection result = new MemorySection(section, key);
        section.map.put(key, result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet())
            section.set(entry.getKey().toString(), entry.getValue());
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number def ? def.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number val ? val.intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean def && def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean val ? val : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number def ? def.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number val ? val.doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number def ? def.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number val ? val.longValue() : def;
    }

    @Override
    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> def ? def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> val ? val : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null)
            return result;
        for (Object object : list)
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character)
                result.add(String.valueOf(object));
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<>();
        if (list == null)
            return result;
        for (Object object : list) {
            if (object instanceof Number number) {
                result.add(number.intValue());
            } else if (object instanceof String text) {
                try {
                    result.add(Integer.valueOf(text));
                } catch (NumberFormatException ignored) {
                    // not a number: left out
                }
            } else if (object instanceof Character character) {
                result.add((int) character);
            }
        }
        return result;
    }

    /** The section at path; a section only the defaults have is created here (empty). */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null)
            return val instanceof ConfigurationSection section ? section : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath()))
            return defaults.getConfigurationSection(getCurrentPath());
        return null;
    }

    @Override
    public void addDefault(String path, Object value) {
        root.addDefault(createPath(this, path), value);
    }

    /** The default value for a path relative to this section, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + root.getClass().getSimpleName() + "']";
    }
}
