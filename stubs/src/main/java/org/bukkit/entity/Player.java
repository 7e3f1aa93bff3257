// Stand-in for the Paper server API (org.bukkit.entity): an online player; Component messages come from
// Adventure's Audience as on Paper.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer, Audience {

    @Override
    String getName();

    @Override
    UUID getUniqueId();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    void setOp(boolean value);

    boolean isSneaking();
}
