// Stand-in for the Paper server API (org.bukkit.inventory.meta): the stand-in's meta for player heads; keeps the
// owner's UUID and name only, so it serialises.
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMetaImpl extends ItemMetaImpl implements SkullMeta {

    private static final long serialVersionUID = 1L;

    private UUID ownerId;
    private String ownerName;

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && ownerId == null;
    }

    @Override
    public boolean hasOwner() { return ownerId != null; }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return ownerId == null ? null : Bukkit.getOfflinePlayer(ownerId);
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        ownerId = owner == null ? null : owner.getUniqueId();
        ownerName = owner == null ? null : owner.getName();
        return true;
    }

    /** The owner's name as it was when set, or null. */
    public String getOwnerName() { return ownerName; }

    @Override
    public SkullMetaImpl clone() {
        return (SkullMetaImpl) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(ownerId, ((SkullMetaImpl) obj).ownerId);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(ownerId);
    }

    @Override
    public String toString() {
        String base = super.toString();
        return ownerId == null ? base : base.substring(0, base.length() - 1)
                + (base.endsWith("{}") ? "" : ", ") + "owner=" + ownerName + "}";
    }
}
