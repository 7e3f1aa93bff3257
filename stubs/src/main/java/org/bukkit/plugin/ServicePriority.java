// Stand-in for the Paper server API (org.bukkit.plugin): which provider of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
