// Stand-in for WorldGuard (not the real WorldGuard): a named region with members.
package com.sk89q.worldguard.protection.regions;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;

public abstract class ProtectedRegion {

    private final String id;
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();

    protected ProtectedRegion(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Set<UUID> getMembers() {
        return members;
    }

    /**
     * Only the members set counts here; WorldGuard's isMember also counts owners.
     */
    public boolean isMember(LocalPlayer player) {
        return members.contains(player.getUniqueId());
    }

    public abstract boolean contains(BlockVector3 position);
}
