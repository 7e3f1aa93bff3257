// Stand-in for the Paper server API (org.bukkit.plugin): the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final List<String> authors;
    private final String description;
    private final Map<String, Map<String, Object>> commands;

    /** Reads a plugin.yml; name, version and main are required. */
    public PluginDescriptionFile(InputStream stream) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            // Bukkit reports a bad plugin.yml with InvalidDescriptionException; this stub throws
            // InvalidConfigurationException for that and for each of the later checks.
            throw new InvalidConfigurationException("plugin.yml is not valid YAML", e);
        }
        if (!(loaded instanceof Map<?, ?> map))
            throw new InvalidConfigurationException("plugin.yml is not a map");
        // Spaces become underscores as in Bukkit, but unlike Bukkit the stub does not check the
        // name against its allowed characters, and it does not reject a main class inside the
        // org.bukkit namespace.
        this.name = required(map, "name").replace(' ', '_');
        this.version = required(map, "version");
        this.main = required(map, "main");
        this.depend = stringList(map.get("depend"));
        this.softDepend = stringList(map.get("softdepend"));
        List<String> authors = stringList(map.get("authors"));
        if (map.get("author") != null)
            authors.add(0, map.get("author").toString());
        this.authors = authors;
        this.description = map.get("description") == null ? null : map.get("description").toString();
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> declared) {
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                Map<String, Object> details = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values)
                    for (Map.Entry<?, ?> value : values.entrySet())
                        details.put(value.getKey().toString(), value.getValue());
                commands.put(entry.getKey().toString(), details);
            }
        }
        this.commands = commands;
    }

    /** Stand-in: a description for a plug-in built in code (no plugin.yml). */
    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name.replace(' ', '_');
        this.version = version;
        this.main = main;
        this.depend = new ArrayList<>();
        this.softDepend = new ArrayList<>();
        this.authors = new ArrayList<>();
        this.description = null;
        this.commands = new LinkedHashMap<>();
    }

    private static String required(Map<?, ?> map, String key) throws InvalidConfigurationException {
        Object value = map.get(key);
        if (value == null)
            throw new InvalidConfigurationException(key + " is not defined in plugin.yml");
        return value.toString();
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof Iterable<?> items)
            for (Object item : items)
                list.add(item.toString());
        else if (value != null)
            list.add(value.toString());
        return list;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    /** "name vversion". */
    public String getFullName() { return name + " v" + version; }

    public String getDescription() { return description; }

    public List<String> getAuthors() { return Collections.unmodifiableList(authors); }

    public List<String> getDepend() { return Collections.unmodifiableList(depend); }

    public List<String> getSoftDepend() { return Collections.unmodifiableList(softDepend); }

    /** Command name to its plugin.yml entries (aliases, permission, description, usage...). */
    public Map<String, Map<String, Object>> getCommands() { return Collections.unmodifiableMap(commands); }
}
