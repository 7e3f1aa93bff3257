// Stand-in for the Paper server API (org.bukkit.event): marker for classes with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
