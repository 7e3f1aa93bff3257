// Stand-in for the PlayerPoints API (not the real one): in-memory points per player UUID.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerPointsAPI {

    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }

    public synchronized boolean take(UUID player, int amount) {
        int current = look(player);
        if (amount < 0 || current < amount)
            return false;
        points.put(player, current - amount);
        return true;
    }

    public synchronized void set(UUID player, int amount) {
        points.put(player, amount);
    }
}
