// Stand-in for the Paper server API (org.bukkit.inventory): an inventory, implemented by the stand-in server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    /** The stack in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    /** Puts the stack in the slot; null empties it. */
    void setItem(int index, ItemStack item);

    /** Adds the stacks, filling similar stacks first, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** The first empty slot, or -1. */
    int firstEmpty();

    /** The first slot holding this material, or -1. */
    int first(Material material);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    /** Slot to stack for every slot holding this material. */
    HashMap<Integer, ? extends ItemStack> all(Material material);

    boolean contains(Material material);

    /** Empties every slot holding this material. */
    void remove(Material material);

    void clear(int index);

    void clear();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();
}
