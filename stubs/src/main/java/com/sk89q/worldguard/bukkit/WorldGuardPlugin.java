// Stand-in for the WorldGuard plug-in (not the real WorldGuard): on enable it gives WorldGuard a fresh, empty set of
// regions and adds the console verb "region ID WORLD X1 Y1 Z1 X2 Y2 Z2 [MEMBER...]" (a cuboid region).
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.Host;

public class WorldGuardPlugin extends JavaPlugin {

    private static WorldGuardPlugin instance;

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getUniqueId());
    }

    @Override
    public void onEnable() {
        instance = this;
        // Regions are kept only in memory and start empty on each enable, whereas WorldGuard loads
        // and saves them in its data files, so regions added here do not survive a restart.
        RegionContainer container = new RegionContainer();
        WorldGuard.getInstance().setPlatform(() -> container);
        Host.addConsoleCommand("region", args -> {
            if (args.length < 8) {
                Host.out("usage: region ID WORLD X1 Y1 Z1 X2 Y2 Z2 [MEMBER...]");
                return;
            }
            World world = Bukkit.getWorld(args[1]);
            if (world == null) {
                Host.out("no world " + args[1]);
                return;
            }
            ProtectedCuboidRegion region = new ProtectedCuboidRegion(args[0],
                    BlockVector3.at(Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4])),
                    BlockVector3.at(Double.parseDouble(args[5]), Double.parseDouble(args[6]), Double.parseDouble(args[7])));
            for (int i = 8; i < args.length; i++)
                region.getMembers().add(Bukkit.getOfflinePlayer(args[i]).getUniqueId());
            container.get(BukkitAdapter.adapt(world)).addRegion(region);
            Host.out("region " + args[0] + " added");
        });
    }
}
