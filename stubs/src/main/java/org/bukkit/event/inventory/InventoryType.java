// Stand-in for the Paper server API (org.bukkit.event.inventory): kinds of inventories and their slot types.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"),
    DISPENSER(9, "Dispenser"),
    DROPPER(9, "Dropper"),
    FURNACE(3, "Furnace"),
    WORKBENCH(10, "Crafting"),
    CRAFTING(5, "Crafting"),
    ENCHANTING(2, "Enchanting"),
    BREWING(5, "Brewing"),
    PLAYER(41, "Player"),
    CREATIVE(9, "Creative"),
    MERCHANT(3, "Villager"),
    ENDER_CHEST(27, "Ender Chest"),
    ANVIL(3, "Repairing"),
    BEACON(1, "container.beacon"),
    HOPPER(5, "Item Hopper"),
    SHULKER_BOX(27, "Shulker Box"),
    BARREL(27, "Barrel");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() { return size; }

    public String getDefaultTitle() { return title; }

    public enum SlotType {
        /** A result slot (crafting, furnace output). */
        RESULT,
        /** A crafting grid slot. */
        CRAFTING,
        /** An armour slot of the player's own inventory. */
        ARMOR,
        /** An ordinary container slot (chest, the player's main inventory). */
        CONTAINER,
        /** A hotbar slot. */
        QUICKBAR,
        /** Outside the window. */
        OUTSIDE,
        /** A furnace fuel slot. */
        FUEL
    }
}
