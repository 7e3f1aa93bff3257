package me.arial.api.configuration;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import me.arial.api.misc.ColorParser;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A YAML file in the plugin's data folder, named name + ".yml". The name may hold a subfolder,
 * such as "menu" + File.separator + "MainMenu".
 *
 * With parseColor set (the default), strings read straight from config go through ColorParser,
 * so '&' codes reach players as colours. Strings read from a section taken out of config come back
 * as stored; callers parse those themselves (ColorParser, ItemBuilder.fromConfig). The file
 * itself always keeps the text as written.
 */
public abstract class Config {

    private final File file;
    private final boolean parseColor;

    protected YamlConfiguration config;

    public Config(Plugin plugin, String name) {
        this(plugin, name, true);
    }

    public Config(Plugin plugin, String name, boolean parseColor) {
        this.file = new File(plugin.getDataFolder(), name + ".yml");
        this.parseColor = parseColor;
        // load, not reload: a subclass overriding reload may need fields that are only set after
        // this constructor returns.
        load();
    }

    /**
     * Called only when the file did not exist yet, before checkDefault.
     */
    protected abstract void onFirstLoad();

    /**
     * Called on every load, after onFirstLoad. The file is saved right after it.
     */
    protected abstract void checkDefault();

    /**
     * Reads the file again, fills in missing defaults and saves it.
     */
    public void reload() {
        load();
    }

    protected void setIfNotExists(String path, Object value) {
        if (!config.contains(path)) {
            config.set(path, value);
        }
    }

    protected void save() {
        try {
            file.getParentFile().mkdirs();
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load() {
        boolean firstLoad = !file.exists();
        config = parseColor ? new ColorParsedConfiguration() : new YamlConfiguration();

        if (!firstLoad) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                // The defaults still apply in memory, but the broken file is not overwritten.
                e.printStackTrace();
                checkDefault();
                return;
            }
        }

        if (firstLoad) {
            onFirstLoad();
        }
        checkDefault();
        save();
    }

    /**
     * Parses colours of the strings read through the root of the config. Values are stored and
     * saved unparsed.
     */
    private static class ColorParsedConfiguration extends YamlConfiguration {

        @Override
        public String getString(String path) {
            return ColorParser.parse(super.getString(path));
        }

        @Override
        public String getString(String path, String def) {
            return ColorParser.parse(super.getString(path, def));
        }

        @Override
        public List<String> getStringList(String path) {
            return super.getStringList(path).stream().map(ColorParser::parse).collect(Collectors.toList());
        }
    }
}
