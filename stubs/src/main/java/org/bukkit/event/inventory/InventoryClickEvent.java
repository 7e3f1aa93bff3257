// Stand-in for the Paper server API (org.bukkit.event.inventory): a click in an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private static final HandlerList handlers = new HandlerList();

    private final ClickType click;
    private final InventoryAction action;
    private final SlotType slot_type;
    private final int whichSlot;
    private final int rawSlot;
    private int hotbarKey = -1;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slot_type = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action,
            int key) {
        this(view, type, slot, click, action);
        this.hotbarKey = key;
    }

    /** The inventory the raw slot belongs to: the top inventory, the bottom one, or null outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public SlotType getSlotType() { return slot_type; }

    /** The stack in the clicked slot, or null when it is empty or outside the window. */
    public ItemStack getCurrentItem() {
        if (slot_type == SlotType.OUTSIDE)
            return null;
        ItemStack item = getView().getItem(rawSlot);
        return item == null || item.getType().isAir() ? null : item;
    }

    public void setCurrentItem(ItemStack stack) {
        if (slot_type != SlotType.OUTSIDE)
            getView().setItem(rawSlot, stack);
    }

    /** The stack on the cursor. */
    public ItemStack getCursor() {
        return getView().getCursor();
    }

    @Deprecated
    public void setCursor(ItemStack stack) {
        getView().setCursor(stack);
    }

    public boolean isRightClick() { return click.isRightClick(); }

    public boolean isLeftClick() { return click.isLeftClick(); }

    public boolean isShiftClick() { return click.isShiftClick(); }

    /** The slot index within the clicked inventory. */
    public int getSlot() { return whichSlot; }

    public int getRawSlot() { return rawSlot; }

    /** The hotbar key 0-8 of a NUMBER_KEY click, otherwise -1. */
    public int getHotbarButton() {
        return click == ClickType.NUMBER_KEY ? hotbarKey : -1;
    }

    public InventoryAction getAction() { return action; }

    public ClickType getClick() { return click; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
