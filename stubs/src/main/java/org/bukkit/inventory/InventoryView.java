// Stand-in for the Paper server API (org.bukkit.inventory): an open window, the top inventory over the player's
// own. Raw slots count the top inventory first, then the player's inventory: main rows (player slots 9-35), then
// the hotbar (0-8). In the player's own view (type CRAFTING) the armour (39 down to 36) comes before the main rows
// and the off-hand (40) last.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;

public abstract class InventoryView {

    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    /** The number of raw slots of the player's inventory shown in this view. */
    private int bottomSlots() {
        return getType() == InventoryType.CRAFTING ? 41 : 36;
    }

    /** All raw slots of this view. */
    public int countSlots() {
        return getTopInventory().getSize() + bottomSlots();
    }

    /** The inventory a raw slot belongs to, or null outside the window. */
    public final Inventory getInventory(int rawSlot) {
        if (rawSlot < 0)
            return null;
        int top = getTopInventory().getSize();
        if (rawSlot < top)
            return getTopInventory();
        if (rawSlot < top + bottomSlots())
            return getBottomInventory();
        return null;
    }

    /** The slot index within the inventory the raw slot belongs to. */
    public final int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top)
            return rawSlot;
        int slot = rawSlot - top;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4)
                return 39 - slot;
            if (slot > 39)
                return slot;
            slot -= 4;
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final SlotType getSlotType(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory == null)
            return SlotType.OUTSIDE;
        int slot = convertSlot(rawSlot);
        if (inventory == getTopInventory()) {
            switch (getType()) {
                case CRAFTING, WORKBENCH:
                    return slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
                case FURNACE:
                    return slot == 2 ? SlotType.RESULT : slot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
                default:
                    return SlotType.CONTAINER;
            }
        }
        if (slot < 9 || slot == 40)
            return SlotType.QUICKBAR;
        if (slot >= 36)
            return SlotType.ARMOR;
        return SlotType.CONTAINER;
    }

    /** The stack in a raw slot, or null. */
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null)
            inventory.setItem(convertSlot(slot), item);
    }

    public final ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    public final void setCursor(ItemStack item) {
        getPlayer().setItemOnCursor(item);
    }

    public final void close() {
        getPlayer().closeInventory();
    }
}
