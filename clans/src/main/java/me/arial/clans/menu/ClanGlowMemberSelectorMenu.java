/*
 * Builds a paged menu that shows a clan's members as player heads, and clicking a head opens the
 * glow member menu for that member. The constructor and reload read the config and derive
 * freeSlots, the slots whose item key has no configured item, and member heads go only into those
 * slots. create places the configured action items, stores the current page in the menu's "page"
 * data and calls fillMembers, which clears the free slots and asks getItem for one head per member
 * on that page. NEXT and BACK clicks change the page and refill it, and refreshPages then swaps
 * each arrow item to its exists or not-exists variant.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.ClansPlugin;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanGlowMemberSelectorMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanGlowMemberSelectorMenu {

    private MenuManager menuManager;

    private ClanPlayerManager playerManager;

    private String menuTitle;

    /**
     * Maps an item key to its click action and item builder; a slot whose key is missing here
     * becomes a member-head slot.
     */
    private Map<String , Pair<Action , ItemBuilder>> itemsMap;

    /**
     * Maps a slot index to an item key; its size, not the highest slot index, is passed to
     * createMenu as the menu size.
     */
    private Map<Integer, String> inventoryItemSlotsMap;

    /**
     * Derived from the two maps rather than read from config, and its size is the page size used
     * by every paging calculation below.
     */
    private List<Integer> freeSlots;

    private String playerHeadName;

    private List<String> playerHeadLore;

    private ClanGlowMemberMenu glowMemberMenu;

    /**
     * These four variants are placed into the NEXT and BACK slots by refreshPages, depending on
     * whether another page exists in that direction.
     */
    private ItemBuilder nextPageExist;
    private ItemBuilder nextPageNotExist;
    private ItemBuilder previousPageExist;
    private ItemBuilder previousPageNotExist;

    private JdbiExecutor executor;

    private LangConfig lang;

    public ClanGlowMemberSelectorMenu(ClanGlowMemberSelectorMenuConfig config, ClanGlowMemberMenu glowMemberMenu, MenuManager menuManager, ClanPlayerManager playerManager, LangConfig lang, JdbiExecutor executor) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.playerHeadName = config.getPlayerItemName();
        this.playerHeadLore = config.getPlayerItemLore();
        this.glowMemberMenu = glowMemberMenu;

        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();

        this.lang = lang;

        this.executor = executor;

        this.freeSlots = new ArrayList<>();

        // Slots without a configured item are used for member heads
        this.inventoryItemSlotsMap.forEach((slot , key) -> {
            if (this.itemsMap.containsKey(key))
                return;

            this.freeSlots.add(slot);
        });
    }

    /**
     * Sets every field exactly as the constructor does, including a newly derived freeSlots list,
     * so the page size follows the reloaded slot layout.
     */
    public void reload(ClanGlowMemberSelectorMenuConfig config, ClanGlowMemberMenu glowMemberMenu, MenuManager menuManager, ClanPlayerManager playerManager, LangConfig lang, JdbiExecutor executor) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.playerHeadName = config.getPlayerItemName();
        this.playerHeadLore = config.getPlayerItemLore();
        this.glowMemberMenu = glowMemberMenu;

        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();

        this.lang = lang;

        this.executor = executor;

        this.freeSlots = new ArrayList<>();

        this.inventoryItemSlotsMap.forEach((slot , key) -> {
            if (this.itemsMap.containsKey(key))
                return;

            this.freeSlots.add(slot);
        });
    }

    public Menu create(Clan clan , Supplier<Menu> previously) {
        // Only %clan_name% is replaced in the title; the size is the count of configured slots.
        Menu menu = menuManager.createMenu(menuTitle.replace("%clan_name%" , clan.getName()) , inventoryItemSlotsMap.size());
        menu.removeOnClose(true);

        // Every click event is cancelled so items cannot be taken out; the per-item handlers below
        // still decide what a click does.
        menu.onClick(e -> e.setCancelled(true));

        // The page must be set before fillMembers runs, because fillMembers reads it to choose
        // which members to show; pages count from 1.
        menu.setData("page" , 1);

        this.fillMembers(menu , clan , previously);

        this.inventoryItemSlotsMap.forEach((slot , key) -> {

            Pair<Action , ItemBuilder> actionItem = itemsMap.get(key);
            if (actionItem == null)
                return;

            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();

            // A builder may produce null, and AIR is used instead so the slot still gets a menu
            // item and its click handler.
            if (item == null)
                item = new ItemStack(Material.AIR);

            MenuItem menuItem = menuManager.createItem(item , click -> {
                switch (actionItem.getFirst()) {
                    case RETURN -> {
                        // RETURN reopens the menu produced by the supplier; with a null supplier
                        // the click does nothing.
                        if (previously != null)
                            previously.get().open((Player) click.getWhoClicked());
                    }
                    case BACK -> {
                        // When every member fits on one page, the arrows do nothing.
                        if (clan.getMembers().size() <= freeSlots.size())
                            return;

                        int currentPage = menu.getData("page");
                        if (currentPage == 1)
                            return;

                        menu.setData("page" , currentPage-1);
                        fillMembers(menu , clan , previously);
                    }
                    case NEXT -> {
                        if (clan.getMembers().size() <= freeSlots.size())
                            return;

                        int currentPage = menu.getData("page");
                        // Example: 20 members and 9 free slots give ceil(20 / 9) = 3 pages, so
                        // NEXT on page 3 is ignored.
                        int maxPage = (int) Math.ceil(Double.valueOf(clan.getMembers().size()) / Double.valueOf(freeSlots.size()));
                        if (currentPage == maxPage)
                            return;

                        menu.setData("page" , currentPage+1);
                        fillMembers(menu , clan , previously);
                    }
                }
                // Runs after every action, including RETURN and NONE, so the arrow items always
                // match the current page.
                refreshPages(menu, clan);
            });

            if (clickSound != null)
                menuItem.clickSound(clickSound);

            menu.setItem(slot , menuItem);
            // Called once per configured slot, and each call redraws every arrow slot, so after
            // this loop the arrows reflect page 1.
            refreshPages(menu, clan);
        });
        return menu;
    }

    /**
     * Rebuilds only the NEXT and BACK slots, writing the chosen variant straight into the
     * inventory rather than through menu.setItem; other action items are left as create placed
     * them.
     */
    private void refreshPages(Menu menu, Clan clan) {
        this.inventoryItemSlotsMap.forEach((slot, key) -> {

            Pair<Action, ItemBuilder> actionItem = itemsMap.get(key);
            if (actionItem == null)
                return;

            ItemStack item = actionItem.getSecond().build();

            if (item == null)
                item = new ItemStack(Material.AIR);

            MenuItem menuItem = menuManager.createItem(item, click -> {

            });

            if (actionItem.getFirst() == Action.NEXT) {
                ItemBuilder itemBuilder = hasNextPage(menu, clan)
                        ? nextPageExist
                        : nextPageNotExist;

                menu.getInventory().setItem(slot , itemBuilder.build().clone());

                if (itemBuilder.getClickSound() != null)
                    menuItem.clickSound(itemBuilder.getClickSound());
            }

            if (actionItem.getFirst() == Action.BACK) {
                ItemBuilder itemBuilder = hasPreviousPage(menu)
                        ? previousPageExist
                        : previousPageNotExist;

                menu.getInventory().setItem(slot , itemBuilder.build().clone());

                if (itemBuilder.getClickSound() != null)
                    menuItem.clickSound(itemBuilder.getClickSound());
            }
        });
    }

    /**
     * Clearing the free slots first stops heads from a fuller earlier page from staying when the
     * new page has fewer members.
     */
    private void fillMembers(Menu menu, Clan clan, Supplier<Menu> previously) {

        this.freeSlots.forEach(slot -> {
            menu.setItem(slot , null);
        });

        int currentPage = menu.getData("page");
        // Example: with 9 free slots, page 3 starts at member index 18.
        int startIndex = this.freeSlots.size() * (currentPage-1);

        // Copied into a list for indexed access; the order shown is the iteration order of
        // getMembers.
        List<String> members = new ArrayList<>(clan.getMembers());

        // Example: 20 members, 9 slots, page 3 gives 18 + min(2, 9) = 20, so only two slots get
        // heads; if startIndex passes the member count, endIndex is not above startIndex and no
        // head is requested.
        int endIndex = startIndex + Math.min(members.size() - startIndex , this.freeSlots.size());
        AtomicInteger slotCounter = new AtomicInteger(0);

        for (int i = startIndex; i<endIndex ; i++) {
            String member = members.get(i);

            // Heads fill the free slots in list order, starting from the first free slot on every
            // page.
            int slot = this.freeSlots.get(slotCounter.getAndIncrement());

            // Heads for players not in memory arrive later from the database. The slot is captured
            // before the callback, so each head lands in its own slot whatever order they arrive
            // in. The head is placed on the server thread, and only while this page is still shown.
            this.getItem(member, clan, previously).thenAccept(menuItem -> Bukkit.getScheduler().runTask(ClansPlugin.getInstance(), () -> {
                if ((int) menu.getData("page") == currentPage)
                    menu.setItem(slot , menuItem);
            }));
        }
    }

    /**
     * Returns a completed stage for players the player manager holds, reading their prefix from
     * memory; other members are built in a database call on the JdbiExecutor. Both branches build
     * the same head and the same click handler.
     */
    private CompletionStage<MenuItem> getItem(String member , Clan clan , Supplier<Menu> previously) {
        // Looks the member up by name, so the head owner and %player_name% come from this
        // OfflinePlayer.
        OfflinePlayer player = Bukkit.getOfflinePlayer(member);

        if (playerManager.hasPlayer(member)) {
            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                    .name(this.playerHeadName
                            .replace("%player_name%" , player.getName())
                            .replace("%prefix%" , Optional.ofNullable(
                                    playerManager.getPlayer(member).getPrefix()
                            ).orElse(clan.getOwner().equals(member) ? lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"))))
                    .lore(this.playerHeadLore)
                    .setOwner(player)
                    .build();

            MenuItem menuItem = menuManager.createItem(head, click -> {
                // The return supplier builds a new selector menu, which starts again at page 1
                // rather than on the page the head was clicked from.
                glowMemberMenu.create(clan, member, () -> create(clan , previously)).open((Player) click.getWhoClicked());
            });
            return CompletableFuture.completedStage(menuItem);
        }
        // Prefix of a player not loaded in memory is read from the database
        return executor.withExtension(ClansDao.DAO_CLASS.clazz , dao -> {
            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                    .name(this.playerHeadName
                            .replace("%player_name%" , player.getName())
                            .replace("%prefix%" , Optional.ofNullable(
                                    dao.getPrefix(member)
                            ).orElse(clan.getOwner().equals(member) ? lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"))))
                    .lore(this.playerHeadLore)
                    .setOwner(player)
                    .build();

            MenuItem menuItem = menuManager.createItem(head, click -> {
                glowMemberMenu.create(clan, member, () -> create(clan , previously)).open((Player) click.getWhoClicked());
            });
            return menuItem;
        });
    }

    /**
     * NONE items still get a click handler, which only triggers refreshPages.
     */
    public enum Action {
        NONE , RETURN , BACK , NEXT
    }

    /**
     * Example: 20 members and 9 slots give 3 pages, so page 2 returns true and page 3 returns
     * false.
     */
    private boolean hasNextPage(Menu menu , Clan clan) {
        int currentPage = menu.getData("page");
        int maxPage = (int) Math.ceil(Double.valueOf(clan.getMembers().size()) / Double.valueOf(freeSlots.size()));

        if (currentPage < maxPage)
            return true;

        return false;
    }

    /**
     * Any page above 1 has a previous page; it does not depend on the member count.
     */
    private boolean hasPreviousPage(Menu menu) {
        int currentPage = menu.getData("page");
        if (currentPage > 1)
            return true;

        return false;
    }
}
