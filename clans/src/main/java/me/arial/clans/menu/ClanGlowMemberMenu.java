/*
 * Builds a paged chest menu where a clan member's glow switch and glow colour are viewed and
 * changed, either on the loaded in-memory player or, for offline members, in the database through
 * the async JDBI executor. The constructor or reload reads the layout from config and derives the
 * free slots; create places the configured action items and then calls fillColorIcons, which shows
 * one page of colour icons. Each menu keeps its own current page under the "page" data key, and
 * the click handlers, refreshPages and the page checks all read it. Database work runs
 * asynchronously, so items placed from those callbacks may appear after create has returned.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanGlowMemberMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanGlowMemberMenu {

    private MenuManager menuManager;
    private ClanPlayerManager playerManager;

    private String menuTitle;
    /**
     * Maps a config item key to its action and item builder; keys that are missing here are
     * treated as empty slots.
     */
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Slot number to config item key, covering every slot of the menu; its size is also used as
     * the menu size.
     */
    private Map<Integer, String> inventoryItemSlotsMap;

    /**
     * Full list of selectable colours, shown freeSlots.size() at a time across pages.
     */
    private List<Color> colors;

    private ItemBuilder switcherEnabled;
    private ItemBuilder switcherDisabled;

    /**
     * Slots whose key has no entry in itemsMap; these are the only slots fillColorIcons clears and
     * fills with colour icons, in the map's iteration order.
     */
    private List<Integer> freeSlots;

    private String colorIconNameBase;
    private List<String> colorIconLoreBase;

    private String colorIconNameSelected;
    private List<String> colorIconLoreSelected;

    private GlowUpdater glowUpdater;

    private String playerHeadName;
    private List<String> playerHeadLore;

    private ItemBuilder nextPageExist;
    private ItemBuilder nextPageNotExist;
    private ItemBuilder previousPageExist;
    private ItemBuilder previousPageNotExist;

    private JdbiExecutor executor;
    private LangConfig lang;

    public ClanGlowMemberMenu(ClanGlowMemberMenuConfig config,
                              MenuManager menuManager,
                              ClanPlayerManager playerManager,
                              GlowUpdater glowUpdater,
                              JdbiExecutor executor,
                              LangConfig lang) {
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
        this.glowUpdater = glowUpdater;
        this.playerHeadName = config.getPlayerHeadName();
        this.playerHeadLore = config.getPlayerHeadLore();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.executor = executor;
        this.lang = lang;

        this.freeSlots = new ArrayList<>();
        // With slots 0 to 26 mapped and only 5 keys defined in itemsMap, the other 22 slots become
        // colour slots.
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    /**
     * Replaces every setting taken from config and recomputes freeSlots the same way the
     * constructor does; menus built before the call keep working on the new fields, because their
     * handlers read them through this instance.
     */
    public void reload(ClanGlowMemberMenuConfig config,
                       MenuManager menuManager,
                       ClanPlayerManager playerManager,
                       GlowUpdater glowUpdater,
                       JdbiExecutor executor,
                       LangConfig lang) {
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
        this.glowUpdater = glowUpdater;
        this.playerHeadName = config.getPlayerHeadName();
        this.playerHeadLore = config.getPlayerHeadLore();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.executor = executor;
        this.lang = lang;

        this.freeSlots = new ArrayList<>();
        // Rebuilt from scratch, so slots that have become action items in the new config are no
        // longer counted as free.
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public Menu create(Clan clan, String memberId, Supplier<Menu> previously) {
        OfflinePlayer member = Bukkit.getOfflinePlayer(memberId);

        Menu menu = menuManager.createMenu(menuTitle
                .replace("%clan_name%", clan.getName())
                .replace("%player_name%", member.getName()), inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        // Cancelling every click keeps players from taking icons out of the menu.
        menu.onClick(e -> e.setCancelled(true));

        // page system
        menu.setData("page", 1);

        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            // Unknown keys are colour slots and are filled by fillColorIcons instead.
            if (actionItem == null) {
                return;
            }

            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build(); // создаём ту итем
            if (item == null) item = new ItemStack(Material.AIR);  // если в конфиге пустой итем

            // Lets the head item be placed only after its database lookup finishes; every other
            // action completes it straight away.
            CompletableFuture<MenuItem> completionItem = new CompletableFuture<>();

            // создаём items для GUI
            MenuItem menuItem = menuManager.createItem(item, click -> {
                switch (actionItem.getFirst()) {
                    case RETURN: // если вернуться в прошлое меню
                        if (previously != null) {
                            previously.get().open((Player) click.getWhoClicked());
                        }
                        break;

                    case BACK: { // перелистывание цветов
                            int currentPage = menu.getData("page");
                            // Returning here also skips refreshPages, which is fine because the
                            // page did not change.
                            if (currentPage == 1) // если текущая страница первая, не листаем
                                return;

                        menu.setData("page", currentPage - 1);
                        fillColorIcons(menu, clan, member); // обновление страницы с цветами
                        break;
                    }

                    case NEXT: { // перелистывание цветов
                            // Pages are the colour count divided by the free slots, rounded up: 20
                            // colours over 9 slots gives ceil(2.22) = 3, so NEXT stops at page 3.
                            int maxPage = (int) Math.ceil(Double.valueOf(colors.size()) / Double.valueOf(freeSlots.size()));
                            int currentPage = menu.getData("page");
                            if (currentPage >= maxPage) // если текущая страница будет больше или равна всех страниц, не листаем
                                return;

                        menu.setData("page", currentPage + 1);
                        fillColorIcons(menu, clan, member); // обновление страницы с цветами
                        break;
                    }

                    case TOGGLE_STATE: // нажали на выключатель
                        // Online members are changed through their loaded ClanPlayer and have
                        // their glow pushed to the clan at once; offline members are changed only
                        // in the database.
                        if (member.isOnline()) {
                            ClanPlayer clanMember = playerManager.getPlayer(memberId);

                            clanMember.setGlow(!clanMember.isGlow());
                            glowUpdater.updateForMembers(member.getPlayer(), clan);

                            // обновляем иконку
                            menu.getInventory().setItem(slot, clanMember.isGlow() ?
                                    switcherEnabled.build().clone() :
                                    switcherDisabled.build().clone());
                        } else {
                            executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                                // Reads the stored value and writes its inverse in the same
                                // callback, so the icon can show the new state without a second
                                // read.
                                boolean isGlow = dao.isGlow(memberId);

                                dao.updatePlayerGlow(memberId, !isGlow);
                                menu.getInventory().setItem(slot, isGlow ?  // показываем новое (обратное) состояние
                                        switcherDisabled.build().clone() :
                                        switcherEnabled.build().clone());
                            });
                        }
                        break;

                    case DROP_COLOR: // сбрасываем цвет игрока
                        if (member.isOnline()) {
                            ClanPlayer clanMember = playerManager.getPlayer(memberId);

                            clanMember.setColor(null);
                            glowUpdater.updateForMembers(member.getPlayer(), clan);
                        } else {
                            // Writing null clears the stored colour; the refill below can run
                            // before this write finishes, so the icons may still show the old
                            // colour until the next refill.
                            executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updatePlayerColor(memberId, null));
                        }

                        fillColorIcons(menu, clan, member); // обновление цвета
                        break;
                }

                // Runs after every handled click except an early page-limit return, so the arrows
                // match the new page.
                refreshPages(menu); // после нажатия иконки обновляем состояние
            });

            // если мы кинули выключатель
            if (actionItem.getFirst() == Action.TOGGLE_STATE) {
                // The online state is set on the MenuItem before it is placed; the offline state
                // is written straight into the inventory when the query returns, which may replace
                // the configured icon after placement.
                if (member.isOnline()) {
                    ClanPlayer clanMember = playerManager.getPlayer(memberId);

                    // обновляем иконку
                    menuItem.item(clanMember.isGlow() ?
                            switcherEnabled.build().clone() :
                            switcherDisabled.build().clone());
                } else {
                    executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                        boolean isGlow = dao.isGlow(memberId);

                        // обновляем иконку
                        menu.getInventory().setItem(slot, isGlow ?
                                switcherEnabled.build().clone() :
                                switcherDisabled.build().clone());
                    });
                }
            }
            // голова участника
            if (actionItem.getFirst() == Action.PLAYER_HEAD) {
                executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {

                    // A stored prefix wins; otherwise the clan owner gets the owner default and
                    // everyone else the plain default from the language config.
                    String prefix = Optional.ofNullable(dao.getPrefix(member.getName())).orElse(
                            clan.getOwner().equals(member.getName()) ? lang.getString("clan.prefix.default-owner-value") :
                                    lang.getString("clan.prefix.default-value")
                    );

                    menuItem.item(new ItemBuilder(Material.PLAYER_HEAD)
                            .name(playerHeadName
                                    .replace("%player_name%", member.getName())
                                    .replace("%prefix%", prefix))
                            .lore(playerHeadLore)
                            .setOwner(member)
                            .build());
                    // Completing here causes the head to be placed by the thenAccept below, which
                    // is already waiting on this future.
                    completionItem.complete(menuItem);
                }).exceptionally(ex -> {
                    // The head then keeps the configured item instead of never showing.
                    ex.printStackTrace();
                    completionItem.complete(menuItem);
                    return null;
                });
            } else {
                completionItem.complete(menuItem);
            }

            // Set before the thenAccept below, so the sound is already on the item when it is
            // placed, even for futures that are already complete.
            if (clickSound != null) {
                menuItem.clickSound(clickSound); // звук нажатия
            }

            // заполняем меню
            completionItem.thenAccept(completedItem -> menu.setItem(slot, completedItem));

            // Called once for each slot, so every NEXT and BACK slot is rewritten many times while
            // the menu is built.
            refreshPages(menu); // заполняем состояние listPage иконок
        });

        fillColorIcons(menu, clan, member); // заполняем меню с иконками цветов

        return menu;
    }

    // обновление состояние страниц
    private void refreshPages(Menu menu) {
        // Writes only a plain ItemStack into each NEXT and BACK slot, choosing the "exists" or
        // "not exists" look from the current page; the MenuItem that create placed in that slot is
        // not replaced.
        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null) {
                return;
            }

            ItemStack item = actionItem.getSecond().build(); // создаём ту итем
            if (item == null) item = new ItemStack(Material.AIR); // если в конфиге пустой итем

            // создаём items для GUI
            MenuItem menuItem = menuManager.createItem(item, click -> {});  // слушатель нажатия не нужен

            if (actionItem.getFirst() == Action.NEXT) {
                // With 3 pages, page 3 shows nextPageNotExist and page 1 shows
                // previousPageNotExist.
                ItemBuilder itemBuilder = hasNextPage(menu) ? nextPageExist : nextPageNotExist;

                menu.getInventory().setItem(slot, itemBuilder.build().clone());

                if (itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound()); // задаём звук нажатия
                }
            }
            if (actionItem.getFirst() == Action.BACK) {
                ItemBuilder itemBuilder = hasPreviousPage(menu) ? previousPageExist : previousPageNotExist;

                menu.getInventory().setItem(slot, itemBuilder.build().clone());

                if (itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound()); // задаём звук нажатия
                }
            }
        });
    }

    private Color wrapColor(String color) {
        // Parses the "r g b" text that this class writes to the database, for example "255 0 0"
        // into red; null stays null, so a member with no stored colour matches no icon.
        return color == null ? null : Optional.of(color).map(clr -> {
            String[] rgb = clr.split(" ");

            int r = Integer.valueOf(rgb[0]);
            int g = Integer.valueOf(rgb[1]);
            int b = Integer.valueOf(rgb[2]);

            return Color.fromRGB(r, g, b);
        }).get();
    }

    // заполнение меню
    private void fillColorIcons(Menu menu, Clan clan, OfflinePlayer member) {
        // A non-null ClanPlayer is used as the source of truth for reading and writing the colour;
        // only when it is null is the database used.
        ClanPlayer clanMember = playerManager.getPlayer(member.getName());

        executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            if (clanMember != null) { // если игрок загружен, берём у игрока
                return clanMember.getColor();
            }

            return wrapColor(dao.getColor(member.getName()));
        }).thenAccept(memberColor -> {
            // начинаем заполнение меню
            freeSlots.forEach(slot -> menu.setItem(slot, null)); // очищаем меню

            int currentPage = menu.getData("page");
            // Page numbers start at 1, so page 1 starts at index 0 and page 2 starts at
            // freeSlots.size().
            int startIndex = freeSlots.size() * (currentPage - 1);
            // Caps the window at the colours that are left: with 20 colours and 9 slots, page 3
            // gives start 18 and end 18 + min(2, 9) = 20, so it shows 2 icons.
            int endIndex = startIndex + Math.min(colors.size() - startIndex, freeSlots.size());

            // Maps the i-th colour on the page to the i-th free slot.
            AtomicInteger slotCounter = new AtomicInteger(0);
            for (int i = startIndex; i < endIndex; i++) {
                Color color = colors.get(i);

                // The member's current colour gets the selected name and lore and a glow, so it
                // stands out on whichever page it falls.
                ItemBuilder icon = new ItemBuilder(Material.LEATHER_CHESTPLATE)
                        .name(color.equals(memberColor) ? colorIconNameSelected : colorIconNameBase)
                        .lore(color.equals(memberColor) ? colorIconLoreSelected : colorIconLoreBase)
                        .hideFlags()
                        .setLeatherColor(color);

                if (color.equals(memberColor)) {
                    icon.glow(true);
                }

                MenuItem menuItem = menuManager.createItem(icon.build(), click -> {
                    // memberColor is the value captured when this page was filled; each change
                    // refills the page, so the check stays current.
                    if (color.equals(memberColor)) return; // если и так цвет установлен

                    if (clanMember != null) {
                        clanMember.setColor(color);

                        // The colour is stored on the loaded player in either case, but the glow
                        // is redrawn for the clan only when the member is online.
                        if (member.isOnline()) {
                            glowUpdater.updateForMembers(member.getPlayer(), clan); // обновляем свечение
                        }

                        fillColorIcons(menu, clan, member);
                    } else {
                        // Stores the same space-separated "r g b" format that wrapColor reads
                        // back, and refills only after the write has completed.
                        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updatePlayerColor(
                                member.getName(),
                                color.getRed() + " " + color.getGreen() + " " + color.getBlue()))

                                .thenAccept(v -> fillColorIcons(menu, clan, member));
                    }
                });

                menu.setItem(freeSlots.get(slotCounter.getAndIncrement()), menuItem);
            }
        });
    }

    /**
     * Action assigned to a configured item; NONE has no click behaviour and is only affected by
     * the refresh that follows every click.
     */
    public static enum Action {
        NONE,
        TOGGLE_STATE,
        PLAYER_HEAD,
        DROP_COLOR,
        RETURN,
        NEXT,
        BACK
    }

    // есть следующая станица
    private boolean hasNextPage(Menu menu) {
        // Uses the same page count as the NEXT click handler, so the arrow look and the paging
        // limit agree.
        int currentPage = menu.getData("page");
        int maxPage = (int) Math.ceil(Double.valueOf(colors.size()) / Double.valueOf(freeSlots.size()));

        if (currentPage < maxPage) // если текущая страница меньше последней
            return true;

        return false;
    }

    // есть предыдущая страница
    private boolean hasPreviousPage(Menu menu) {
        // Page 1 is the lowest page, so any higher page has a previous one.
        int currentPage = menu.getData("page");

        if (currentPage > 1) // если текущая страница больше первой, значит есть ещё пред страница
            return true;

        return false;
    }
}
