// Stand-in Paper server (not the real server): a living non-player entity.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

final class StandInMob extends StandInEntity implements LivingEntity {

    StandInMob(EntityType type, int entityId, Location location) {
        super(type, entityId, location);
    }
}
