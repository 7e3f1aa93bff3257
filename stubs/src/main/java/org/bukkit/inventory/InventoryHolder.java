// Stand-in for the Paper server API (org.bukkit.inventory): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
