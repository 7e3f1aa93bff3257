/*
 * One menu slot: an ItemStack paired with its click handler, its own click sound and a small
 * key-value data store.
 */
package me.arial.api.menu;

import java.util.function.Consumer;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public interface MenuItem {
    ItemStack item();
    void item(ItemStack item);
    Consumer<InventoryClickEvent> onClick();
    void onClick(Consumer<InventoryClickEvent> handler);
    void setData(String key, Object data);
    /**
     * This overload returns the raw Object, while the generic one casts the value and falls back
     * to def.
     */
    Object getData(String key);
    <T> T getData(String key, T def);
    Sound clickSound();
    void clickSound(Sound sound);
}
