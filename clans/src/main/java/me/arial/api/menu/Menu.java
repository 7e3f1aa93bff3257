package me.arial.api.menu;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Each getter and setter pair shares one name. For example, onClick(handler) sets the handler and
 * onClick() returns the current one.
 */
public interface Menu {
    int getSize();
    String getName();
    MenuItem getItem(int slot);
    void setItem(int slot, MenuItem item);
    void removeOnClose(boolean removeOnClose);
    boolean removeOnClose();
    Inventory getInventory();
    void onClick(Consumer<InventoryClickEvent> handler);
    Consumer<InventoryClickEvent> onClick();
    void onDrag(Consumer<InventoryDragEvent> handler);
    Consumer<InventoryDragEvent> onDrag();
    void onClose(Consumer<InventoryCloseEvent> handler);
    Consumer<InventoryCloseEvent> onClose();
    void open(Player player);
    void refresh();
    void setData(String key, Object data);
    /**
     * Values are stored as Object under string keys and come back cast to the type the caller
     * expects. The overload with def returns def as its fallback.
     */
    <T> T getData(String key);
    <T> T getData(String key, T def);
}
