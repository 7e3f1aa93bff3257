// Stand-in Paper server (not the real server): a player's inventory. Slots 0-8 hotbar, 9-35 main, 36 boots,
// 37 leggings, 38 chestplate, 39 helmet, 40 off-hand; addItem and the searches look at slots 0-35 only.
package standin.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;

    private final HumanEntity owner;
    private int heldSlot;

    StandInPlayerInventory(HumanEntity owner) {
        super(InventoryType.PLAYER, owner, 41, "Player");
        this.owner = owner;
    }

    @Override
    int storageSize() {
        return 36;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }

    @Override
    public void setArmorContents(ItemStack[] armour) {
        // Entries past the fourth are silently ignored, where Bukkit rejects an armour array
        // longer than four with IllegalArgumentException.
        for (int i = 0; i < 4; i++)
            setItem(BOOTS + i, i < armour.length ? armour[i] : null);
    }

    @Override
    public ItemStack getHelmet() { return getItem(HELMET); }

    @Override
    public ItemStack getChestplate() { return getItem(CHESTPLATE); }

    @Override
    public ItemStack getLeggings() { return getItem(LEGGINGS); }

    @Override
    public ItemStack getBoots() { return getItem(BOOTS); }

    @Override
    public void setHelmet(ItemStack helmet) { setItem(HELMET, helmet); }

    @Override
    public void setChestplate(ItemStack chestplate) { setItem(CHESTPLATE, chestplate); }

    @Override
    public void setLeggings(ItemStack leggings) { setItem(LEGGINGS, leggings); }

    @Override
    public void setBoots(ItemStack boots) { setItem(BOOTS, boots); }

    /** Never null: an empty hand is air. */
    @Override
    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }

    @Override
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    /** Never null: an empty hand is air. */
    @Override
    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }

    @Override
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    /** Never null: an empty slot is air. */
    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(index(slot)));
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> LEGGINGS;
            case CHEST -> CHESTPLATE;
            case HEAD -> HELMET;
        };
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public int getHeldItemSlot() { return heldSlot; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8)
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    @Override
    public HumanEntity getHolder() { return owner; }
}
