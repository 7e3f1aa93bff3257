// Stand-in for the Paper server API (org.bukkit.plugin.java): the base class of a plug-in's main class. The
// stand-in server creates the instance (public no-arg constructor) and then calls init(..).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private boolean isEnabled;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public JavaPlugin() {
    }

    /**
     * Stand-in: wires the plug-in to the server. Builds a PluginCommand for each plugin.yml command (aliases,
     * permission, description, usage). Resources are read through the given class loader.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getLogger(description.getName());
        commands.clear();
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), this);
            Map<String, Object> details = entry.getValue();
            command.setAliases(stringList(details.get("aliases")));
            if (details.get("permission") != null)
                command.setPermission(details.get("permission").toString());
            if (details.get("description") != null)
                command.setDescription(details.get("description").toString());
            if (details.get("usage") != null)
                command.setUsage(details.get("usage").toString());
            commands.put(entry.getKey().toLowerCase(), command);
        }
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

    /** The command with this name or alias from plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        String key = name.toLowerCase();
        PluginCommand command = commands.get(key);
        if (command != null)
            return command;
        for (PluginCommand candidate : commands.values())
            for (String alias : candidate.getAliases())
                if (alias.equalsIgnoreCase(key))
                    return candidate;
        return null;
    }

    /** Stand-in: every command of this plug-in, in plugin.yml order. */
    public List<PluginCommand> getCommands() {
        return new ArrayList<>(commands.values());
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    /** A logger named after the plug-in; its records go to the parent (root) handlers, which the server sets. */
    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    /** Runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (isEnabled == enabled)
            return;
        isEnabled = enabled;
        if (enabled)
            onEnable();
        else
            onDisable();
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader own ? own.findResource(filename) : null;
            if (url == null)
                url = classLoader.getResource(filename);
            if (url == null)
                return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
