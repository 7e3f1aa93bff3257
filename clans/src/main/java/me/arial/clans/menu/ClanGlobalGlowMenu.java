/*
 * Builds a paged menu for a clan's glow settings: a glow on/off switch, color selection, clearing
 * the color, opening a member selector and returning to a previous menu. Configured slots whose
 * key has no item become "free slots" that hold the color icons, and the colors are split into
 * pages of that size. The current page is stored in the menu's "page" data, starting at 1. BACK
 * and NEXT change it, then fillColorIcons redraws the free slots and refreshPages swaps the arrow
 * icons between their "exists" and "not exists" looks. Color and glow changes are written to the
 * clan and pushed out through GlowUpdater.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.menu.ClanGlobalGlowMenuConfig;
import me.arial.util.ItemBuilder;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClanGlobalGlowMenu {

    private MenuManager menuManager;
    private ClanPlayerManager playerManager;

    private String menuTitle;
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    private Map<Integer, String> inventoryItemSlotsMap;
    private List<Color> colors;
    private ItemBuilder switcherEnabled;
    private ItemBuilder switcherDisabled;

    /**
     * Slots that hold color icons, in the iteration order of inventoryItemSlotsMap; the color at
     * index i on a page goes to freeSlots.get(i - startIndex).
     */
    private List<Integer> freeSlots;

    private String colorIconNameBase;
    private List<String> colorIconLoreBase;

    private String colorIconNameSelected;
    private List<String> colorIconLoreSelected;

    private ItemBuilder nextPageExist;
    private ItemBuilder nextPageNotExist;

    private ItemBuilder previousPageExist;
    private ItemBuilder previousPageNotExist;

    private GlowUpdater glowUpdater;
    private ClanGlowMemberSelectorMenu glowMemberSelectorMenu;

    public ClanGlobalGlowMenu(ClanGlobalGlowMenuConfig config, ClanGlowMemberSelectorMenu glowMemberSelectorMenu, MenuManager menuManager, ClanPlayerManager playerManager, GlowUpdater glowUpdater) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.colors = config.getColors();
        this.switcherDisabled = config.getSwitcherDisabled();
        this.switcherEnabled = config.getSwitcherEnabled();
        this.colorIconNameBase = config.getColorIconNameBase();
        this.colorIconLoreBase = config.getColorIconLoreBase();
        this.colorIconNameSelected = config.getColorIconNameSelected();
        this.colorIconLoreSelected = config.getColorIconLoreSelected();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.glowUpdater = glowUpdater;
        this.glowMemberSelectorMenu = glowMemberSelectorMenu;
        this.freeSlots = new ArrayList<>();
        // Any slot whose key is missing from itemsMap is a free slot, so adding an item for a key
        // removes that slot from the color grid.
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    /**
     * Replaces all settings in the same way as the constructor. The click handlers of menus
     * already built read these fields through this, so they use the new values after a reload.
     */
    public void reload(ClanGlobalGlowMenuConfig config, ClanGlowMemberSelectorMenu glowMemberSelectorMenu, MenuManager menuManager, ClanPlayerManager playerManager, GlowUpdater glowUpdater) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.colors = config.getColors();
        this.switcherDisabled = config.getSwitcherDisabled();
        this.switcherEnabled = config.getSwitcherEnabled();
        this.colorIconNameBase = config.getColorIconNameBase();
        this.colorIconLoreBase = config.getColorIconLoreBase();
        this.colorIconNameSelected = config.getColorIconNameSelected();
        this.colorIconLoreSelected = config.getColorIconLoreSelected();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.glowUpdater = glowUpdater;
        this.glowMemberSelectorMenu = glowMemberSelectorMenu;
        this.freeSlots = new ArrayList<>();
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    /**
     * previously rebuilds the menu that RETURN goes back to and may be null, in which case RETURN
     * does nothing.
     */
    public Menu create(Clan clan, Supplier<Menu> previously) {
        Menu menu = menuManager.createMenu(menuTitle.replace("%clan_name%", clan.getName()), inventoryItemSlotsMap.size());

        menu.removeOnClose(true);
        menu.onClick(e -> {
            e.setCancelled(true);
        });
        // Pages are 1-based; BACK, NEXT, fillColorIcons and the page checks all read this value.
        menu.setData("page", 1);

        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null) return;
            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();
            if (item == null) item = new ItemStack(Material.AIR);
            MenuItem menuItem = menuManager.createItem(item
                    , click -> {
                        switch(actionItem.getFirst()) {
                            case RETURN: {
                                // previously.get() is called on each click, so a fresh menu is
                                // built and opened every time.
                                if (previously != null) previously.get().open((Player) click.getWhoClicked());
                                break;
                            }
                            case BACK: {
                                int currentPage = menu.getData("page");
                                // The return leaves the click handler and also skips refreshPages,
                                // because nothing changed on page 1.
                                if (currentPage == 1) return;
                                menu.setData("page", currentPage - 1);
                                fillColorIcons(menu, clan);
                                break;
                            }
                            case NEXT: {
                                // Page count is colors divided by free slots, rounded up: 20
                                // colors and 9 free slots give ceil(2.22) = 3 pages.
                                int maxPage = (int) Math.ceil(Double.valueOf(colors.size()) / Double.valueOf(freeSlots.size()));
                                int currentPage = menu.getData("page");
                                if (currentPage >= maxPage) return;
                                menu.setData("page", currentPage + 1);
                                fillColorIcons(menu, clan);
                                break;
                            }
                            case TOGGLE_STATE: {
                                clan.setGlow(!clan.isGlow());
                                // Only the inventory's ItemStack is swapped, so the slot keeps the
                                // same MenuItem and toggle handler.
                                menu.getInventory().setItem(slot, clan.isGlow() ? switcherEnabled.build().clone() : switcherDisabled.build().clone());
                                glowUpdater.updateClanGlow(clan);
                                break;
                            }
                            case DROP_COLOR: {
                                clan.setColor(null);
                                fillColorIcons(menu, clan);
                                glowUpdater.updateClanGlow(clan);
                                break;
                            }
                            case OPEN_PLAYER_SELECTOR: {
                                // The return supplier rebuilds this menu from scratch, so coming
                                // back shows page 1 again.
                                glowMemberSelectorMenu.create(clan, () -> this.create(clan, previously)).open((Player) click.getWhoClicked());
                                break;
                            }
                        }
                        // Runs after every action that did not return early, so the arrows match
                        // the page that is now shown.
                        refreshPages(menu);
                    });
            if (clickSound != null) {
                menuItem.clickSound(clickSound);
            }
            // The switcher is built from the clan's glow state at creation time, replacing the
            // configured item's look.
            if (actionItem.getFirst() == Action.TOGGLE_STATE) {
                menuItem.item(clan.isGlow() ? switcherEnabled.build().clone() : switcherDisabled.build().clone());
            }
            menu.setItem(slot, menuItem);
            refreshPages(menu);
        });
        // Color icons are drawn last, after the control items are placed, and use the page set
        // above.
        fillColorIcons(menu, clan);

        return menu;
    }

    /**
     * Overwrites only the NEXT and BACK slots' inventory items, choosing the exists or not-exists
     * builder from the page checks; other slots are left unchanged.
     */
    private void refreshPages(Menu menu) {
        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null) return;

            ItemStack item = actionItem.getSecond().build();
            if (item == null) item = new ItemStack(Material.AIR);
            MenuItem menuItem = menuManager.createItem(item
                    , click -> {
                    });
            if (actionItem.getFirst() == Action.NEXT) {
                ItemBuilder itemBuilder = hasNextPage(menu) ? nextPageExist : nextPageNotExist;
                menu.getInventory().setItem(slot, itemBuilder.build().clone());
                if (itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound());
                }
            }
            if (actionItem.getFirst() == Action.BACK) {
                ItemBuilder itemBuilder = hasPreviousPage(menu) ? previousPageExist : previousPageNotExist;
                menu.getInventory().setItem(slot, itemBuilder.build().clone());
                if (itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound());
                }
            }
        });
    }

    private void fillColorIcons(Menu menu, Clan clan) {
        // clean free slots
        freeSlots.forEach(slot -> menu.setItem(slot, null));

        int currentPage = menu.getData("page");

        // For page 2 with 9 free slots and 20 colors: start = 9, end = 9 + min(11, 9) = 18; on
        // page 3, start = 18 and end = 18 + min(2, 9) = 20.
        int startIndex = freeSlots.size() * (currentPage - 1);
        int endIndex = startIndex + Math.min(colors.size() - startIndex, freeSlots.size());

        // Counts free slots used on this page from 0, separate from the color index i.
        AtomicInteger slotCounter = new AtomicInteger(0);

        for (int i = startIndex; i < endIndex; i++) {
            Color color = colors.get(i);
            // Each color is shown as a leather chestplate dyed that color; the clan's current
            // color gets the selected name, the selected lore and a glow.
            ItemBuilder icon = new ItemBuilder(Material.LEATHER_CHESTPLATE)
                    .name(color.equals(clan.getColor()) ? colorIconNameSelected : colorIconNameBase)
                    .lore(color.equals(clan.getColor()) ? colorIconLoreSelected : colorIconLoreBase)
                    .hideFlags()
                    .setLeatherColor(color);
            if (color.equals(clan.getColor())) {
                icon.glow(true);
            }
            MenuItem menuItem = menuManager.createItem(icon.build(),
                    click -> {
                        // Clicking the color already chosen does nothing; any other color is set
                        // on the clan, then the current page is redrawn so the highlight moves to
                        // the new color.
                        if (color.equals(clan.getColor())) return;
                        clan.setColor(color);
                        fillColorIcons(menu, clan);
                        glowUpdater.updateClanGlow(clan);
                    });
            menu.setItem(freeSlots.get(slotCounter.getAndIncrement()), menuItem);
        }
    }

    public enum Action {
        NONE,
        TOGGLE_STATE,
        OPEN_PLAYER_SELECTOR,
        DROP_COLOR,
        RETURN,
        NEXT,
        BACK
    }

    /**
     * Uses the same rounded-up page count as NEXT, so the arrow look and the NEXT click agree.
     */
    private boolean hasNextPage(Menu menu) {
        int currentPage = menu.getData("page");
        int maxPage = (int) Math.ceil(Double.valueOf(colors.size()) / Double.valueOf(freeSlots.size()));
        if (currentPage < maxPage) return true;
        return false;
    }

    private boolean hasPreviousPage(Menu menu) {
        int currentPage = menu.getData("page");
        if (currentPage > 1) return true;
        return false;
    }
}
