// Stand-in for the Paper server API (org.bukkit.projectiles): whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
