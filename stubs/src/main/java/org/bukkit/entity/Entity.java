// Stand-in for the Paper server API (org.bukkit.entity): an entity, implemented by the stand-in server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {

    EntityType getType();

    World getWorld();

    Location getLocation();

    int getEntityId();

    UUID getUniqueId();

    String getName();

    EntityDamageEvent getLastDamageCause();

    void setLastDamageCause(EntityDamageEvent event);

    boolean teleport(Location location);
}
