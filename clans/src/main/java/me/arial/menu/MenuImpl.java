package me.arial.menu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A chest inventory whose holder is the menu itself, so the manager's listener can tell its
 * events apart. Items are kept by slot and written straight into the inventory.
 */
public class MenuImpl implements Menu, InventoryHolder {

    private final MenuManagerImpl manager;
    private final String name;
    private final Inventory inventory;
    private final Map<Integer, MenuItem> items = new ConcurrentHashMap<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private boolean removeOnClose;
    private Consumer<InventoryClickEvent> clickHandler;
    private Consumer<InventoryDragEvent> dragHandler;
    private Consumer<InventoryCloseEvent> closeHandler;

    public MenuImpl(MenuManagerImpl manager, String name, int size) {
        this.manager = manager;
        this.name = name;
        this.inventory = Bukkit.createInventory(this, size, name);
    }

    @Override
    public int getSize() {
        return inventory.getSize();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public MenuItem getItem(int slot) {
        return items.get(slot);
    }

    /**
     * A null item clears the slot.
     */
    @Override
    public void setItem(int slot, MenuItem item) {
        if (item == null) {
            items.remove(slot);
            inventory.setItem(slot, null);
        } else {
            items.put(slot, item);
            inventory.setItem(slot, item.item());
        }
    }

    @Override
    public void removeOnClose(boolean removeOnClose) {
        this.removeOnClose = removeOnClose;
    }

    @Override
    public boolean removeOnClose() {
        return removeOnClose;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(Consumer<InventoryClickEvent> handler) {
        this.clickHandler = handler;
    }

    @Override
    public Consumer<InventoryClickEvent> onClick() {
        return clickHandler;
    }

    @Override
    public void onDrag(Consumer<InventoryDragEvent> handler) {
        this.dragHandler = handler;
    }

    @Override
    public Consumer<InventoryDragEvent> onDrag() {
        return dragHandler;
    }

    @Override
    public void onClose(Consumer<InventoryCloseEvent> handler) {
        this.closeHandler = handler;
    }

    @Override
    public Consumer<InventoryCloseEvent> onClose() {
        return closeHandler;
    }

    /**
     * Opens the inventory as it is; nothing is redrawn. The menu is registered after opening, so
     * reopening a menu that forgets itself on close still leaves it known.
     */
    @Override
    public void open(Player player) {
        player.openInventory(inventory);
        manager.register(this);
    }

    /**
     * Writes the stack of every item back into its slot. Slots without an item are left alone.
     */
    @Override
    public void refresh() {
        items.forEach((slot, item) -> inventory.setItem(slot, item.item()));
    }

    /**
     * A null value removes the key.
     */
    @Override
    public void setData(String key, Object data) {
        if (data == null) {
            this.data.remove(key);
        } else {
            this.data.put(key, data);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(String key) {
        return (T) data.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(String key, T def) {
        Object value = data.get(key);
        return value == null ? def : (T) value;
    }
}
