package me.arial.menu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.arial.api.menu.MenuItem;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A stack with an optional click handler and click sound. Changing the stack does not touch any
 * inventory; the menu writes it when the item is set or the menu is refreshed.
 */
public class MenuItemImpl implements MenuItem {

    private ItemStack item;
    private Consumer<InventoryClickEvent> handler;
    private Sound clickSound;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public MenuItemImpl(ItemStack item, Consumer<InventoryClickEvent> handler) {
        this.item = item;
        this.handler = handler;
    }

    @Override
    public ItemStack item() {
        return item;
    }

    @Override
    public void item(ItemStack item) {
        this.item = item;
    }

    @Override
    public Consumer<InventoryClickEvent> onClick() {
        return handler;
    }

    @Override
    public void onClick(Consumer<InventoryClickEvent> handler) {
        this.handler = handler;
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
    public Object getData(String key) {
        return data.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(String key, T def) {
        Object value = data.get(key);
        return value == null ? def : (T) value;
    }

    @Override
    public Sound clickSound() {
        return clickSound;
    }

    @Override
    public void clickSound(Sound sound) {
        this.clickSound = sound;
    }
}
