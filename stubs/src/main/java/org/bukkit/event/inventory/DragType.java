// Stand-in for the Paper server API (org.bukkit.event.inventory): how a dragged cursor stack is spread.
package org.bukkit.event.inventory;

public enum DragType {
    /** Right button: one item into each slot. */
    SINGLE,
    /** Left button: the stack split evenly over the slots. */
    EVEN
}
