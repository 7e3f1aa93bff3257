// Stand-in for the Paper server API (org.bukkit.entity): a living entity (mobs, players).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
}
