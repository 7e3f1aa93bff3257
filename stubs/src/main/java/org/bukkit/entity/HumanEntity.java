// Stand-in for the Paper server API (org.bukkit.entity): a human (a player) with an inventory and an open view.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, CommandSender, InventoryHolder {

    @Override
    String getName();

    PlayerInventory getInventory();

    /** Opens the inventory in a new view (the previous view is closed first). */
    InventoryView openInventory(Inventory inventory);

    /** The open view; the player's own inventory view when nothing else is open. */
    InventoryView getOpenInventory();

    void closeInventory();

    /** The stack held on the cursor, or null/AIR. */
    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
