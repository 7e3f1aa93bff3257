// Stand-in for the PlayerPoints plug-in (not the real one): holds the points API and the console verb "points NAME [N]".
package org.black_ixx.playerpoints;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.Host;

public class PlayerPoints extends JavaPlugin {

    private static PlayerPoints instance;

    private final PlayerPointsAPI api = new PlayerPointsAPI();

    public static PlayerPoints getInstance() {
        return instance;
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }

    @Override
    public void onEnable() {
        instance = this;
        Host.addConsoleCommand("points", args -> {
            if (args.length == 0) {
                Host.out("usage: points NAME [N]");
                return;
            }
            UUID id = Bukkit.getOfflinePlayer(args[0]).getUniqueId();
            if (args.length > 1)
                api.set(id, Integer.parseInt(args[1]));
            Host.out("points " + args[0] + " = " + api.look(id));
        });
    }
}
