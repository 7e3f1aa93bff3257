// Stand-in for the Paper server API (org.bukkit.entity): an arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
