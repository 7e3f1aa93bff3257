// Stand-in Paper server (not the real server): a player who is not online, known by the stable offline-mode UUID.
package standin.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class StandInOfflinePlayer implements OfflinePlayer {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;

    StandInOfflinePlayer(StandInServer server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    /** Null when the server never saw this player's name. */
    @Override
    public String getName() {
        Player online = getPlayer();
        return online != null ? online.getName() : name;
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public boolean isOnline() { return getPlayer() != null; }

    @Override
    public Player getPlayer() { return server.player(uniqueId); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer other && uniqueId.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "StandInOfflinePlayer{name=" + name + "}";
    }
}
