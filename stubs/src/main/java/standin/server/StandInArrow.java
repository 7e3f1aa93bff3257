// Stand-in Paper server (not the real server): an arrow and who shot it.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

final class StandInArrow extends StandInEntity implements Arrow {

    private ProjectileSource shooter;

    StandInArrow(int entityId, Location location, ProjectileSource shooter) {
        super(EntityType.ARROW, entityId, location);
        this.shooter = shooter;
    }

    @Override
    public ProjectileSource getShooter() { return shooter; }

    @Override
    public void setShooter(ProjectileSource source) { this.shooter = source; }
}
