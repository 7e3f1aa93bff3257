package me.arial.menu;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Creates chest menus and routes the inventory events of open menus to them. A menu is known to
 * the manager from the time it is opened; one with removeOnClose is forgotten when it is closed.
 */
public class MenuManagerImpl implements MenuManager, Listener {

    private static final int DEFAULT_SIZE = InventoryType.CHEST.getDefaultSize();
    private static final String DEFAULT_TITLE = InventoryType.CHEST.getDefaultTitle();

    private final Set<MenuImpl> menus = ConcurrentHashMap.newKeySet();
    private Sound clickSound;

    public MenuManagerImpl(Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public Menu createMenu() {
        return createMenu(DEFAULT_TITLE, DEFAULT_SIZE);
    }

    @Override
    public Menu createMenu(String title) {
        return createMenu(title, DEFAULT_SIZE);
    }

    @Override
    public Menu createMenu(int size) {
        return createMenu(DEFAULT_TITLE, size);
    }

    @Override
    public Menu createMenu(InventoryType type) {
        return createMenu(type.getDefaultTitle(), type);
    }

    @Override
    public Menu createMenu(String title, int size) {
        return new MenuImpl(this, title, size);
    }

    /**
     * The menu is still a chest, sized like the given type.
     */
    @Override
    public Menu createMenu(String title, InventoryType type) {
        return createMenu(title, type.getDefaultSize());
    }

    @Override
    public MenuItem createItem(ItemStack item) {
        return createItem(item, null);
    }

    @Override
    public MenuItem createItem(ItemStack item, Consumer<InventoryClickEvent> handler) {
        return new MenuItemImpl(item, handler);
    }

    @Override
    public Sound clickSound() {
        return clickSound;
    }

    /**
     * Played for items that have a handler but no sound of their own. Null plays nothing.
     */
    @Override
    public void clickSound(Sound sound) {
        this.clickSound = sound;
    }

    /**
     * Closes every open menu for all its viewers.
     */
    @Override
    public void onDisable() {
        for (MenuImpl menu : new ArrayList<>(menus)) {
            new ArrayList<>(menu.getInventory().getViewers()).forEach(HumanEntity::closeInventory);
        }
        menus.clear();
    }

    void register(MenuImpl menu) {
        menus.add(menu);
    }

    private MenuImpl getMenu(Inventory topInventory) {
        if (topInventory != null && topInventory.getHolder() instanceof MenuImpl menu && menus.contains(menu)) {
            return menu;
        }
        return null;
    }

    /**
     * The menu's handler sees every click in the view, the bottom inventory included. Then a
     * click on a menu slot goes to the item there, whether or not the menu's handler cancelled it.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        MenuImpl menu = getMenu(event.getView().getTopInventory());
        if (menu == null) return;

        if (menu.onClick() != null) {
            menu.onClick().accept(event);
        }

        int slot = event.getRawSlot();
        if (slot < 0 || slot >= menu.getSize()) return;

        MenuItem item = menu.getItem(slot);
        if (item == null || item.onClick() == null) return;

        Sound sound = item.clickSound() != null ? item.clickSound() : clickSound;
        if (sound != null && event.getWhoClicked() instanceof Player player) {
            player.playSound(player.getLocation(), sound, 1f, 1f);
        }
        item.onClick().accept(event);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        MenuImpl menu = getMenu(event.getView().getTopInventory());
        if (menu == null) return;

        if (menu.onDrag() != null) {
            menu.onDrag().accept(event);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        MenuImpl menu = getMenu(event.getView().getTopInventory());
        if (menu == null) return;

        if (menu.onClose() != null) {
            menu.onClose().accept(event);
        }
        if (menu.removeOnClose()) {
            menus.remove(menu);
        }
    }
}
