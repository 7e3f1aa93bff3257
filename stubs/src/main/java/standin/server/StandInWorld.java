// Stand-in Paper server (not the real server): a world; it keeps only the block types that were set.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

final class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The UID comes from the name, so it is the same on every run; Paper gives a new world a
        // random UID.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUID() { return uid; }

    /**
     * Spawn is fixed at 0.5, 64, 0.5 in this stub, whereas a Paper world keeps its own spawn,
     * which can be changed.
     */
    @Override
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers())
            if (player.getWorld() == this)
                players.add(player);
        return players;
    }

    Material type(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    void type(int x, int y, int z, Material type) {
        if (type.isAir())
            blocks.remove(List.of(x, y, z));
        else
            blocks.put(List.of(x, y, z), type);
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
