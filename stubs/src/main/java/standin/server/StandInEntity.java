// Stand-in Paper server (not the real server): a non-player entity (a mob made for hit/shoot/kill, or an arrow).
package standin.server;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;

class StandInEntity implements Entity {

    private final EntityType type;
    private final int entityId;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private EntityDamageEvent lastDamageCause;

    StandInEntity(EntityType type, int entityId, Location location) {
        this.type = type;
        this.entityId = entityId;
        this.location = location.clone();
    }

    @Override
    public EntityType getType() { return type; }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public int getEntityId() { return entityId; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    /** The type's name in words, e.g. "Cave Spider". */
    @Override
    public String getName() {
        StringBuilder name = new StringBuilder();
        for (String word : type.name().split("_")) {
            if (name.length() > 0)
                name.append(' ');
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }

    @Override
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageCause = event; }

    @Override
    public boolean teleport(Location location) {
        // Always moves the entity and returns true; on Bukkit, teleport can refuse and return
        // false, for example for a removed entity.
        this.location = location.clone();
        return true;
    }

    @Override
    public String toString() {
        return "StandInEntity{" + type + ", id=" + entityId + "}";
    }
}
