// Stand-in for the PlaceholderAPI plug-in (not the real PlaceholderAPI): keeps the registered expansions by identifier
// and adds the console verb "papi NAME PARAMS", which prints "papi PARAMS = <answer>".
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.Host;

public class PlaceholderAPIPlugin extends JavaPlugin {

    private static PlaceholderAPIPlugin instance;

    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    /** Registered expansions by identifier. */
    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }

    @Override
    public void onEnable() {
        instance = this;
        Host.addConsoleCommand("papi", args -> {
            if (args.length < 2) {
                Host.out("usage: papi NAME PARAMS");
                return;
            }
            String params = args[1];
            String answer = "no expansion";
            for (PlaceholderExpansion expansion : expansions.values()) {
                String prefix = expansion.getIdentifier() + "_";
                if (params.startsWith(prefix)) {
                    answer = String.valueOf(expansion.onPlaceholderRequest(Bukkit.getPlayer(args[0]), params.substring(prefix.length())));
                    break;
                }
            }
            Host.out("papi " + params + " = " + answer);
        });
    }
}
