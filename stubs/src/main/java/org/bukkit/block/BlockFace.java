// Stand-in for the Paper server API (org.bukkit.block): the face of a block that was clicked.
package org.bukkit.block;

public enum BlockFace {
    NORTH,
    EAST,
    SOUTH,
    WEST,
    UP,
    DOWN,
    SELF
}
