/*
 * Builds a paged clan-level inventory menu. Slots whose config key has an action item get buttons
 * (return, page back and next, open the invest-items menu), and every other slot shows one level
 * icon per clan setting, in level order. create starts the menu on page 1 and fills the level
 * icons at once. It then runs an async database query for the clan top and schedules the action
 * items on the server thread, with the top lines spliced into their lore. The page number lives in
 * the menu's "page" data: the page buttons change it, refill the icons through fillLevelIcons and
 * redraw the arrow items through refreshPages.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanSettings;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.clans.ClansPlugin;
import me.arial.clans.configuration.menu.ClanLevelMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.TopEntry;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanLevelMenu {

    private MenuManager menuManager;

    private String menuTitle;
    /**
     * Config key to the button action and its item builder; a slot whose key is missing here
     * becomes a free slot for level icons.
     */
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Slot number to config key; its size is passed to createMenu as the menu size, so it
     * describes every slot of the inventory.
     */
    private Map<Integer, String> inventoryItemSlotsMap;
    /**
     * Top place to its lore line template; its keys also decide which places are fetched from the
     * database in create.
     */
    private Map<Integer, String> clansTopLines;

    private JdbiExecutor executor;
    private List<ClanSettings.ClanSetting> settings;
    /**
     * Filled in the slot map's iteration order; its size is the number of level icons per page.
     */
    private List<Integer> freeSlots;

    /**
     * Level to pass price, handed to the confirmation menu and shown through the %pass_price%
     * placeholder.
     */
    private Map<Integer, Integer> levelPassPrices;

    private Map<Integer, ItemStack> passedLevelIcons;
    private Map<Integer, ItemStack> notPassedLevelIcons;

    private ClanTradeResourceMenu tradeResourceMenu;
    private ClanLvlBuyAcceptMenu lvlBuyAcceptMenu;

    private ItemBuilder nextPageExist;
    private ItemBuilder nextPageNotExist;
    private ItemBuilder previousPageExist;
    private ItemBuilder previousPageNotExist;


    public ClanLevelMenu(ClanLevelMenuConfig config,
                         ClanTradeResourceMenu tradeResourceMenu,
                         ClanLvlBuyAcceptMenu lvlBuyAcceptMenu,
                         MenuManager menuManager,
                         JdbiExecutor executor, Collection<ClanSettings.ClanSetting> settings) {
        this.menuManager = menuManager;
        this.executor = executor;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.clansTopLines = config.getTopLinesMap();

        // Sorting by level makes the list index the paging order: page p shows the indices from (p
        // - 1) * freeSlots.size() onward.
        this.settings = settings.stream()
                .sorted(Comparator.comparing(ClanSettings.ClanSetting::lvl))
                .collect(Collectors.toList());
        // slots without a configured item are used for level icons
        this.freeSlots = new ArrayList<>();
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });

        this.levelPassPrices = config.getLevelPassPrices();
        this.passedLevelIcons = config.getPassedLevelIcons();
        this.notPassedLevelIcons = config.getNotPassedLevelIcons();

        this.tradeResourceMenu = tradeResourceMenu;
        this.lvlBuyAcceptMenu = lvlBuyAcceptMenu;

        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
    }

    /**
     * Recomputes every field exactly as the constructor does, including the sorted settings and
     * the free slots.
     */
    public void reload(ClanLevelMenuConfig config,
                       ClanTradeResourceMenu tradeResourceMenu,
                       ClanLvlBuyAcceptMenu lvlBuyAcceptMenu,
                       MenuManager menuManager,
                       JdbiExecutor executor, Collection<ClanSettings.ClanSetting> settings) {
        this.menuManager = menuManager;
        this.executor = executor;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.clansTopLines = config.getTopLinesMap();

        this.settings = settings.stream()
                .sorted(Comparator.comparing(ClanSettings.ClanSetting::lvl))
                .collect(Collectors.toList());
        this.freeSlots = new ArrayList<>();
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });

        this.levelPassPrices = config.getLevelPassPrices();
        this.passedLevelIcons = config.getPassedLevelIcons();
        this.notPassedLevelIcons = config.getNotPassedLevelIcons();

        this.tradeResourceMenu = tradeResourceMenu;
        this.lvlBuyAcceptMenu = lvlBuyAcceptMenu;

        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
    }

    /**
     * Returns the menu without opening it; previously supplies the menu that RETURN opens and may
     * be null, in which case RETURN does nothing.
     */
    public Menu create(Clan clan, Supplier<Menu> previously) {
        Menu menu = this.menuManager.createMenu(menuTitle.replace("%clan_name%", clan.getName()), this.inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        menu.onClick(e -> e.setCancelled(true));
        // Pages count from 1; the click handlers, hasNextPage, hasPreviousPage and fillLevelIcons
        // all read this value.
        menu.setData("page", 1);

        // Action items are placed only when this query finishes, on the server thread. The level
        // icons are filled synchronously further down, so they can show up before the action
        // items. getTop is called once for each configured top place.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                    Map<Integer, TopEntry> top = new HashMap<>();
                    clansTopLines.keySet().forEach(topPlace -> {
                        top.put(topPlace, dao.getTop(topPlace));
                    });

                    // The query callback runs on the executor's thread, so building and placing
                    // the items is handed to the server scheduler.
                    Bukkit.getScheduler().runTask(ClansPlugin.getInstance(), () -> inventoryItemSlotsMap.forEach((slot, itemKey) -> {
                        Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
                        if (actionItem == null) return;

                        Sound clickSound = actionItem.getSecond().getClickSound();
                        ItemStack item = actionItem.getSecond().build();
                        if (item == null) item = new ItemStack(Material.AIR);

                        item = applyPlaceholders(item, clan, top);

                        MenuItem menuItem = menuManager.createItem(item, click -> {
                            switch (actionItem.getFirst()) {
                                case RETURN:
                                    if (previously != null) {
                                        previously.get().open((Player) click.getWhoClicked());
                                    }
                                    break;
                                case BACK:
                                    int currentPage = menu.getData("page");
                                    // Page 1 is the lower bound; this early return also skips the
                                    // refreshPages call at the end of the handler.
                                    if (currentPage == 1) return;
                                    menu.setData("page", currentPage - 1);

                                    fillLevelIcons(menu, clan, previously);
                                    break;
                                case NEXT:
                                    // Example: 10 levels over 7 free slots give ceil(10 / 7) = 2
                                    // pages, so NEXT stops working on page 2.
                                    int maxPage = (int) Math.ceil(Double.valueOf(settings.size()) / Double.valueOf(freeSlots.size()));
                                    currentPage = menu.getData("page");
                                    if (currentPage >= maxPage) return;
                                    menu.setData("page", currentPage + 1);

                                    fillLevelIcons(menu, clan, previously);
                                    break;
                                case OPEN_INVEST_ITEMS_MENU:
                                    // The invest menu gets a supplier that builds a fresh copy of
                                    // this menu, so coming back starts again on page 1 and repeats
                                    // the top query.
                                    tradeResourceMenu.create(clan, () -> create(clan, previously)).open((Player) click.getWhoClicked());
                                    break;
                            }

                            // Redraws the arrows for the page just set; it runs for every action
                            // that reaches the end of the switch, including NONE.
                            refreshPages(menu);
                        });

                        if (clickSound != null) {
                            menuItem.clickSound(clickSound);
                        }

                        menu.setItem(slot, menuItem);
                        // Called after each button is placed, so the NEXT and BACK slots end up
                        // showing the page-state builders rather than their configured item.
                        refreshPages(menu);
                    }));
                })
                .exceptionally(ex -> {
                    // A failed query is only logged; no action items are placed, but the level
                    // icons set synchronously below remain.
                    ex.printStackTrace();
                    return null;
                });

        fillLevelIcons(menu, clan, previously);
        return menu;
    }

    /**
     * For NEXT and BACK slots only, writes the exist or not-exist builder's item into the
     * inventory depending on whether that page direction is available.
     */
    private void refreshPages(Menu menu) {
        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null) return;

            ItemStack item = actionItem.getSecond().build();
            if (item == null) item = new ItemStack(Material.AIR);

            MenuItem menuItem = menuManager.createItem(item, click -> {
            });

            if (actionItem.getFirst() == Action.NEXT) {
                ItemBuilder itemBuilder = hasNextPage(menu) ? this.nextPageExist : this.nextPageNotExist;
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

    /**
     * Clears every free slot first, so a shorter last page leaves no icons from the page shown
     * before.
     */
    private void fillLevelIcons(Menu menu, Clan clan, Supplier<Menu> previously) {
        freeSlots.forEach(slot -> {
            menu.setItem(slot, null);
        });

        int currentPage = menu.getData("page");
        // Example: page 2 with 7 free slots and 10 levels gives startIndex 7 and endIndex 7 +
        // min(3, 7) = 10, so three icons fill the first three free slots.
        int startIndex = freeSlots.size() * (currentPage - 1);
        int endIndex = startIndex + Math.min(settings.size() - startIndex, freeSlots.size());

        int slotCounter = 0;
        for (int i = startIndex; i < endIndex; i++) {
            ClanSettings.ClanSetting setting = settings.get(i);

            // A level counts as passed when the clan's current level is at least that level; only
            // unpassed levels get a click handler.
            boolean isLvlPassed = clan.getSetting().lvl() >= setting.lvl();
            ItemStack lvlIcon = isLvlPassed ? passedLevelIcons.get(setting.lvl()) : notPassedLevelIcons.get(setting.lvl());
            lvlIcon = applyLevelIconPlaceholder(lvlIcon, clan, setting);

            MenuItem menuItem = menuManager.createItem(lvlIcon);
            if (!isLvlPassed) {
                menuItem.onClick(click -> {
                    // The confirmation menu's return supplier rebuilds this whole menu, landing on
                    // page 1 with the icons recomputed from the clan's current level.
                    lvlBuyAcceptMenu.create(clan, () -> create(clan, previously), levelPassPrices.get(setting.lvl()), setting).open((Player) click.getWhoClicked());
                });
            }

            menu.setItem(freeSlots.get(slotCounter++), menuItem);
        }
    }

    /**
     * Wraps the configured icon in a new builder and returns a built item with the level, clan
     * exp, level exp threshold and pass price filled into the name and every lore line.
     */
    private ItemStack applyLevelIconPlaceholder(ItemStack item, Clan clan, ClanSettings.ClanSetting setting) {
        ItemBuilder itemBuilder = new ItemBuilder(item);

        Function<String, String> transformer = text ->
                text.replace("%level%", String.valueOf(setting.lvl()))
                        .replace("%clan_exp%", String.valueOf(clan.getExp()))
                        .replace("%level_exp%", String.valueOf(setting.exp()))
                        .replace("%pass_price%", String.valueOf(this.levelPassPrices.get(setting.lvl())));
        itemBuilder.name(transformer.apply(itemBuilder.name()));
        itemBuilder.lore(itemBuilder.lore().stream()
                .map(transformer)
                .collect(Collectors.toList()));

        return itemBuilder.build();
    }

    /**
     * A lore line equal to %clans_top% is replaced by one line per top place that has an entry, in
     * the top map's iteration order; every other line is kept as is.
     */
    private ItemStack applyPlaceholders(ItemStack item, Clan clan, Map<Integer, TopEntry> top) {
        ItemBuilder builder = new ItemBuilder(item);

        List<String> newLore = new ArrayList<>();
        for (String loreLine : builder.lore()) {
            if (loreLine.equals("%clans_top%")) {
                top.forEach((topPlace, topEntry) -> {
                    if (topEntry == null) return;

                    // The exact-name lookup is tried first, then the offline lookup; when neither
                    // yields a name the line shows unknown.
                    OfflinePlayer player = Bukkit.getPlayerExact(topEntry.ownerId());
                    if (player == null) {
                        player = Bukkit.getOfflinePlayer(topEntry.ownerId());
                    }
                    String playerName = Optional.ofNullable(player.getName()).orElse("unknown");


                    newLore.add(clansTopLines.get(topPlace)
                            .replace("%clan_name%", topEntry.clanName())
                            .replace("%owner_name%", playerName)
                            .replace("%total_exp%", String.valueOf(topEntry.exp())));
                });
            } else {
                newLore.add(loreLine);
            }
        }

        builder.lore(newLore)
                .hideFlags();

        return builder.build();
    }

    /**
     * Button actions read from config; NONE has no case in the click switch, so clicking it only
     * triggers the arrow redraw.
     */
    public enum Action {
        NONE, RETURN, NEXT, BACK,
        OPEN_INVEST_ITEMS_MENU
    }

    /**
     * True while the current page is below ceil(levels / free slots), the same bound the NEXT
     * handler uses.
     */
    private boolean hasNextPage(Menu menu) {
        int currentPage = menu.getData("page");
        int maxPage = (int) Math.ceil(Double.valueOf(settings.size()) / Double.valueOf(freeSlots.size()));

        if (currentPage < maxPage) return true;
        return false;
    }
    /**
     * True from page 2 onward, matching the lower bound the BACK handler checks.
     */
    private boolean hasPreviousPage(Menu menu) {
        int currentPage = menu.getData("page");
        if (currentPage > 1) return true;
        return false;
    }
}
