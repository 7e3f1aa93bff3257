// Stand-in Paper server (not the real server): an inventory of numbered slots (chest inventories from
// Bukkit.createInventory, the crafting grid of a player's own view; the player inventory extends it). A stored
// stack is a copy of what was put in; getItem hands out the stored stack itself, so changing it changes the slot.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

class StandInInventory implements Inventory {

    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] items;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    StandInInventory(InventoryType type, InventoryHolder holder, int size, String title) {
        this.type = type;
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    /** The slots addItem, firstEmpty, first, all, contains and remove look at. */
    int storageSize() {
        return items.length;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && empty(item)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            // A null stack throws NullPointerException here, where Bukkit's addItem rejects it
            // with IllegalArgumentException.
            int toAdd = item.getAmount();
            while (toAdd > 0) {
                int partial = firstPartial(item);
                if (partial != -1) {
                    ItemStack stack = items[partial];
                    int put = Math.min(toAdd, stack.getMaxStackSize() - stack.getAmount());
                    stack.setAmount(stack.getAmount() + put);
                    toAdd -= put;
                    continue;
                }
                int free = firstEmpty();
                if (free == -1) {
                    ItemStack rest = item.clone();
                    rest.setAmount(toAdd);
                    leftover.put(i, rest);
                    break;
                }
                ItemStack stack = item.clone();
                // Caps a new stack at the item's own maximum only; Bukkit also caps it at the
                // inventory's getMaxStackSize, which is 64 by default. For example, 100 of an item
                // that stacks to 64 fill one slot with 64, then a second with the remaining 36.
                stack.setAmount(Math.min(toAdd, Math.max(1, item.getMaxStackSize())));
                items[free] = stack;
                toAdd -= stack.getAmount();
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.isSimilar(item) && stack.getAmount() < stack.getMaxStackSize())
                return i;
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++)
            if (getItem(i) == null)
                return i;
        return -1;
    }

    @Override
    public int first(Material material) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getType() == material)
                return i;
        }
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++)
            contents[i] = getItem(i);
        return contents;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length)
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected "
                    + items.length + " or less");
        for (int i = 0; i < items.length; i++)
            setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public HashMap<Integer, ? extends ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> all = new HashMap<>();
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getType() == material)
                all.put(i, stack);
        }
        return all;
    }

    @Override
    public boolean contains(Material material) {
        return first(material) != -1;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getType() == material)
                items[i] = null;
        }
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public void clear() {
        for (int i = 0; i < items.length; i++)
            items[i] = null;
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    void addViewer(HumanEntity viewer) {
        viewers.add(viewer);
    }

    void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
