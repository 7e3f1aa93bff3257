// Stand-in for the Paper server API (org.bukkit.inventory.meta): the owner of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {

    boolean hasOwner();

    OfflinePlayer getOwningPlayer();

    /** null clears the owner. */
    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
