/*
 * Factory for menus and items. Overloads take a title, a size, an inventory type or a mix. It also
 * holds a click sound of its own and an onDisable hook.
 */
package me.arial.api.menu;

import java.util.function.Consumer;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public interface MenuManager {
    Menu createMenu();
    Menu createMenu(String title);
    Menu createMenu(int size);
    Menu createMenu(InventoryType type);
    Menu createMenu(String title, int size);
    Menu createMenu(String title, InventoryType type);
    MenuItem createItem(ItemStack item);
    MenuItem createItem(ItemStack item, Consumer<InventoryClickEvent> handler);
    /**
     * Manager-wide click sound, kept apart from the sound each MenuItem carries.
     */
    Sound clickSound();
    void clickSound(Sound sound);
    void onDisable();
}
