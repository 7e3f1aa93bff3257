/*
 * Builds a paged inventory menu with one player head per clan member. Players who hold
 * TOGGLE_MEMBER_PERMISSION can change each member's clan permissions and home access by clicking
 * that member's head. The constructor or reload copies the configuration into fields and derives
 * the member slots. create lays out the action items and calls fillMembers, which loads each head
 * asynchronously through getItem. Each head keeps its selection, permission flags and home list as
 * menu item data; clicks change that data, then the online ClanPlayer or the database row, then
 * redraw the lore through createIcon.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanPermission;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.api.player.Permissible;
import me.arial.clans.ClansPlugin;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanMemberMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.util.ItemBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.EnumUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

/**
 * One instance serves every menu it creates; the current page lives on each Menu as data and each
 * head's edit state lives on its MenuItem, not in these fields.
 */
public class ClanMemberMenu {

    private MenuManager menuManager;
    private ClanPlayerManager playerManager;
    private String menuTitle;
    /**
     * Maps a config key to its action and icon; a slot whose key is absent here becomes a member
     * slot.
     */
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Slot index to config key; its size is also the inventory size passed to createMenu.
     */
    private Map<Integer, String> inventoryItemSlotsMap;
    /**
     * Slots that hold member heads, in the iteration order of inventoryItemSlotsMap; its size is
     * the number of members shown per page.
     */
    private List<Integer> freeSlots;
    /**
     * Lore templates: the state strings replace %permission_state%, the line templates carry
     * %permission_name% or %home_name%, and the Selected variants mark the entry that the next
     * left click will toggle.
     */
    private String permissionStateYes, permissionStateNo, permissionStateSelectedYes, permissionStateSelectedNo, permissionLineBase, permissionLineSelected, homeLineName, homeLineSelected;
    private String itemName;
    private List<String> itemLore, itemLoreOwner;
    /**
     * Display name for each permission, inserted for %permission_name%.
     */
    private EnumMap<ClanPermission, String> permissionNames;
    /**
     * Icons for the NEXT and BACK slots, chosen by whether another page exists in that direction.
     */
    private ItemBuilder nextPageExist, nextPageNotExist, previousPageExist, previousPageNotExist;

    private JdbiExecutor executor;
    private LangConfig lang;

    public ClanMemberMenu(ClanMemberMenuConfig config, MenuManager menuManager, ClanPlayerManager playerManager, JdbiExecutor executor, LangConfig lang) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.permissionStateYes = config.getPermissionState(true);
        this.permissionStateNo = config.getPermissionState(false);
        this.permissionStateSelectedYes = config.getPermissionStateSelected(true);
        this.permissionStateSelectedNo = config.getPermissionStateSelected(false);
        this.permissionLineBase = config.getPermissionLineBase();
        this.permissionLineSelected = config.getPermissionLineSelected();
        this.permissionNames = config.getPermissionNames();
        this.homeLineName = config.homeLineName();
        this.homeLineSelected = config.homeLineNameSelected();
        this.itemName = config.getMemberItemName();
        this.itemLore = config.getMemberItemLore();
        this.itemLoreOwner = config.getMemberItemOwnerLore();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.executor = executor;
        this.lang = lang;

        // Any configured slot whose key has no action item becomes a member slot; for example
        // slots 0 to 8, where only 0 and 8 hold actions, give seven member slots.
        freeSlots = new ArrayList<>();
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if(!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    /**
     * Replaces every setting the same way the constructor does; menus built earlier keep the items
     * already placed, but their click handlers read the new fields from then on.
     */
    public void reload(ClanMemberMenuConfig config, MenuManager menuManager, ClanPlayerManager playerManager, JdbiExecutor executor, LangConfig lang) {
        this.menuManager = menuManager;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.permissionStateYes = config.getPermissionState(true);
        this.permissionStateNo = config.getPermissionState(false);
        this.permissionStateSelectedYes = config.getPermissionStateSelected(true);
        this.permissionStateSelectedNo = config.getPermissionStateSelected(false);
        this.permissionLineBase = config.getPermissionLineBase();
        this.permissionLineSelected = config.getPermissionLineSelected();
        this.permissionNames = config.getPermissionNames();
        this.homeLineName = config.homeLineName();
        this.homeLineSelected = config.homeLineNameSelected();
        this.itemName = config.getMemberItemName();
        this.itemLore = config.getMemberItemLore();
        this.itemLoreOwner = config.getMemberItemOwnerLore();
        this.nextPageExist = config.getNextPageExist();
        this.nextPageNotExist = config.getNextPageNotExist();
        this.previousPageExist = config.getPreviousPageExist();
        this.previousPageNotExist = config.getPreviousPageNotExist();
        this.executor = executor;
        this.lang = lang;

        // freeSlots is rebuilt from the new maps so it always matches the new slot layout and item
        // map.
        freeSlots = new ArrayList<>();
        inventoryItemSlotsMap.forEach((slot, key) -> {
            if(!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });
    }

    /**
     * Builds a fresh menu for one clan. previously supplies the menu that RETURN opens; when it is
     * null, RETURN does nothing.
     */
    public Menu create(Clan clan, Supplier<Menu> previously) {
        Menu menu = menuManager.createMenu(this.menuTitle.replace("%clan_name%", clan.getName()), inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        // Every click on the menu is cancelled, so items cannot be moved out of it.
        menu.onClick(e -> {
            e.setCancelled(true);
        });
        // The page must be set before fillMembers and refreshPages run, because both read it back
        // as an int.
        menu.setData("page", 1);

        fillMembers(menu, clan);

        // Only slots whose key maps to an action item are handled here; the member slots were
        // filled just above.
        inventoryItemSlotsMap.forEach((slot, key) -> {
            var actionItem = itemsMap.get(key);
            if(actionItem == null) {
                return;
            }
            Sound clickSound = actionItem.getSecond().getClickSound();
            ItemStack item = actionItem.getSecond().build();
            // A builder that yields null leaves an AIR item in the slot.
            if(item == null) {
                item = new ItemStack(Material.AIR);
            }
            MenuItem menuItem = menuManager.createItem(item, click -> {
                switch (actionItem.getFirst()) {
                    case BACK:
                        // When there are no more members than member slots there is only one page,
                        // so paging clicks are ignored, and the early return also skips
                        // refreshPages.
                        if (clan.getMembers().size() <= freeSlots.size()) {
                            return;
                        }

                        int currentPage = menu.getData("page");
                        if (currentPage == 1) {
                            return;
                        }
                        menu.setData("page", currentPage - 1);
                        fillMembers(menu, clan);
                        break;
                    case NEXT:
                        if (clan.getMembers().size() <= freeSlots.size()) {
                            return;
                        }

                        int currentPage2 = menu.getData("page");
                        // The last page is members divided by member slots, rounded up; for
                        // example 23 members over 10 slots gives ceil(2.3) = 3.
                        int maxPage = (int) Math.ceil(Double.valueOf(clan.getMembers().size()) / Double.valueOf(freeSlots.size()));
                        if (currentPage2 == maxPage) {
                            return;
                        }
                        menu.setData("page", currentPage2 + 1);
                        fillMembers(menu, clan);
                        break;
                    case RETURN:
                        if (previously != null) {
                            // The supplier builds the previous menu, which is opened for the
                            // clicking player.
                            previously.get().open((Player) click.getWhoClicked());
                        }
                        break;
                }

                // Redraws the NEXT and BACK icons after a paging click so they match the new page.
                refreshPages(menu, clan);
            });

            menu.setItem(slot, menuItem);
            if(clickSound != null) {
                menuItem.clickSound(clickSound);
            }

            // Runs once per action slot, so the paging icons are correct before the menu is
            // returned.
            refreshPages(menu, clan);
        });

        return menu;
    }

    /**
     * Keeps the paging icons in step with the page: NEXT shows nextPageExist only while
     * hasNextPage holds, and BACK shows previousPageExist only while hasPreviousPage holds.
     */
    private void refreshPages(Menu menu, Clan clan) {
        inventoryItemSlotsMap.forEach((slot, key) -> {
            var actionItem = itemsMap.get(key);
            if(actionItem == null) {
                return;
            }

            ItemStack item = actionItem.getSecond().build();
            if(item == null) {
                item = new ItemStack(Material.AIR);
            }

            MenuItem menuItem = menuManager.createItem(item, click -> {});
            if(actionItem.getFirst() == Action.NEXT) {
                ItemBuilder itemBuilder = hasNextPage(menu, clan) ? nextPageExist : nextPageNotExist;
                // A clone is placed, so each inventory gets its own copy of the stack.
                menu.getInventory().setItem(slot, itemBuilder.build().clone());
                if(itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound());
                }
            }
            if(actionItem.getFirst() == Action.BACK) {
                ItemBuilder itemBuilder = hasPreviousPage(menu, clan) ? previousPageExist : previousPageNotExist;
                menu.getInventory().setItem(slot, itemBuilder.build().clone());
                if(itemBuilder.getClickSound() != null) {
                    menuItem.clickSound(itemBuilder.getClickSound());
                }
            }
        });
    }

    /**
     * Clears every member slot, then requests the heads for the current page. Each head is placed
     * when its own asynchronous load completes, so slots may fill in any order.
     */
    private void fillMembers(Menu menu, Clan clan) {
        freeSlots.forEach(freeSlot -> {
            menu.setItem(freeSlot, null);
        });
        int currentPage = menu.getData("page");
        // Worked example: with 10 member slots, 23 members and page 3, startIndex is 20 and
        // endIndex is 20 + min(3, 10) = 23, so three heads fill the first three slots.
        int startIndex = freeSlots.size() * (currentPage - 1);
        // The members are copied into a list so they can be read by index.
        List<String> members = new ArrayList<>(clan.getMembers());
        int endIndex = startIndex + Math.min(members.size() - startIndex, freeSlots.size());
        AtomicInteger slotCounter = new AtomicInteger(0);
        for(int i = startIndex; i < endIndex; i++) {
            String member = members.get(i);
            // slotCounter walks freeSlots in order, so the n-th member on a page takes the n-th
            // member slot.
            int slot = freeSlots.get(slotCounter.getAndIncrement());
            // Every head starts with the first ClanPermission selected.
            getItem(member, clan, ClanPermission.values()[0].name()).whenComplete((menuItem, ex) -> {
               menu.setItem(slot, menuItem);
            }).exceptionally(ex -> {
                ex.printStackTrace();
                return null;
            });
        }
    }

    /**
     * Loads one member's head on the JDBI executor and attaches its click logic; selected names
     * the permission or home that is highlighted in the lore. Errors are printed and the stage
     * then completes with null.
     */
    private CompletionStage<MenuItem> getItem(String member, Clan clan, String selected) {
        // The online player with the exact name is preferred, and an offline lookup is the
        // fallback; the reference only serves as a holder that the lambdas below can read.
        AtomicReference<OfflinePlayer> player = new AtomicReference<>(Bukkit.getPlayerExact(member));
        if(player.get() == null) {
            player.set(Bukkit.getOfflinePlayer(member));
        }
        // The owner's head gets the owner lore and no click handler, so the owner's rights cannot
        // be edited in this menu.
        if(member.equals(clan.getOwner())) {
            return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                // A stored prefix wins; otherwise the owner default from lang is used.
                String prefix = Optional.ofNullable(dao.getPrefix(member)).orElse(clan.getOwner().equals(member) ? lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"));
                ItemStack item = new ItemBuilder(Material.PLAYER_HEAD)
                        .name(itemName
                                .replace("%player_name%", player.get().getName())
                                .replace("%player_prefix%", prefix))
                        .lore(itemLoreOwner)
                        .setOwner(player.get())
                        .build();
                return menuManager.createItem(item);
            });
        }

        return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            // An online ClanPlayer is preferred, so edits change live state; otherwise the player
            // row is read from the database and edits are written back through the DAO.
            AtomicReference<Permissible> permissible = new AtomicReference<>(playerManager.getPlayer(player.get().getName()));
            if(permissible.get() == null) {
                permissible.set(dao.getPlayer(player.get().getName()));
            }
            // The lore order is: base lore, then the permission lines, then one line per clan
            // home.
            List<String> lore = new ArrayList<>();
            lore.addAll(itemLore);
            lore.addAll(getPermLines(permissible.get(), selected));
            lore.addAll(getHomePermLines(clan.getAvailableClanHomeNames(), permissible.get(), selected));
            String prefix = Optional.ofNullable(dao.getPrefix(member)).orElse(clan.getOwner().equals(member) ? lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"));
            ItemStack item = new ItemBuilder(Material.PLAYER_HEAD)
                    .name(itemName
                            .replace("%player_name%", player.get().getName())
                            .replace("%player_prefix%", prefix))
                    .setOwner(player.get())
                    .lore(lore).build();
            MenuItem menuItem = menuManager.createItem(item);
            // The item's own data holds its editable state: the selected entry, a mutable copy of
            // the member's homes, and one "perm NAME" flag per permission. The click handler and
            // permsMirror read and write this state.
            menuItem.setData("selected", selected);
            menuItem.setData("availableHomes", new ArrayList<>(permissible.get().getAvailableClanHomes()));
            for (ClanPermission clanPermission : ClanPermission.values()) {
                menuItem.setData("perm " + clanPermission.name(), permissible.get().hasPermission(clanPermission));
            }
            // Reads permissions and homes from the state kept on the menu item
            Permissible permsMirror = new Permissible() {
                @Override
                public Collection<String> getAvailableClanHomes() {
                    return (List<String>) menuItem.getData("availableHomes");
                }

                @Override
                public boolean hasPermission(ClanPermission permission) {
                    return (Boolean) menuItem.getData("perm " + permission.name());
                }
            };
            // Three click types are handled: right click moves the selection, shift-left grants or
            // revokes everything, and left click toggles the selected entry. Each one redraws the
            // clicked slot through createIcon.
            menuItem.onClick(click -> {
                ClanPlayer whoClicked = playerManager.getPlayer(click.getWhoClicked().getName());
                // Only players holding TOGGLE_MEMBER_PERMISSION can edit; clicks from anyone else
                // do nothing.
                if(!whoClicked.hasPermission(ClanPermission.TOGGLE_MEMBER_PERMISSION)) {
                    return;
                }

                if(click.getClick() == ClickType.RIGHT) {
                    List<String> perms = Arrays.stream(ClanPermission.values()).map(perm -> perm.name()).collect(Collectors.toList());
                    perms.addAll(clan.getAvailableClanHomeNames());
                    String currentSelected = (String) menuItem.getData("selected");
                    int permIndex = perms.indexOf(currentSelected);
                    // The selection cycles through all permission names, then the clan's home
                    // names, and wraps to the first; an unknown selection also resets to the
                    // first. For example, with permissions A and B and home h1, the order is A, B,
                    // h1, A.
                    currentSelected = (permIndex >= 0 && permIndex != perms.size()-1) ? perms.get(permIndex + 1) : perms.get(0);
                    ItemStack icon = createIcon(menuItem, clan.getAvailableClanHomeNames(), permsMirror, currentSelected);
                    click.getClickedInventory().setItem(click.getSlot(), icon);
                    menuItem.setData("selected", currentSelected);
                }
                if(click.getClick() == ClickType.SHIFT_LEFT) {
                    // hasAnyPerm becomes true at the first granted permission or, if there is
                    // none, at the first clan home the member can use.
                    boolean hasAnyPerm = false;
                    for(ClanPermission permission : ClanPermission.values()) {
                        if(hasAnyPerm = (boolean) menuItem.getData("perm " + permission.name())) {
                            break;
                        }
                    }
                    if(!hasAnyPerm) {
                        List<String> availableHomes = (List<String>) menuItem.getData("availableHomes");
                        for(String clanAvailableHome : clan.getAvailableClanHomeNames()) {
                            if(hasAnyPerm = availableHomes.contains(clanAvailableHome)) {
                                break;
                            }
                        }
                    }
                    // If the member has any permission or home, everything is revoked; only a
                    // member with nothing is granted every permission and every home.
                    applyAllPerms(member, clan, menuItem, permissible.get(), !hasAnyPerm);
                    String currentSelected = (String) menuItem.getData("selected");
                    ItemStack icon = createIcon(menuItem, clan.getAvailableClanHomeNames(), permsMirror, currentSelected);
                    click.getClickedInventory().setItem(click.getSlot(), icon);
                    menuItem.setData("selected", currentSelected);
                }
                if(click.getClick() == ClickType.LEFT) {
                    List<String> perms = Arrays.stream(ClanPermission.values()).map(perm -> perm.name()).collect(Collectors.toList());
                    perms.addAll(permsMirror.getAvailableClanHomes());
                    String currentSelected = (String) menuItem.getData("selected");
                    // The selection is either a permission name or a clan home name; any other
                    // value changes nothing, and the icon is simply redrawn.
                    if(EnumUtils.isValidEnum(ClanPermission.class, currentSelected)) {
                        ClanPermission currentPermission = ClanPermission.valueOf(currentSelected);
                        boolean currentValue = (boolean) menuItem.getData("perm " + currentPermission.name());
                        menuItem.setData("perm " + currentPermission.name(), !currentValue);
                        // Online players are updated in memory; offline members have the
                        // permission's column written through the DAO.
                        if(permissible.get() instanceof ClanPlayer) {
                            ((ClanPlayer) permissible.get()).setPermission(currentPermission, !currentValue);
                        } else {
                            executor.useExtension(ClansDao.DAO_CLASS.clazz, playerDao -> {
                                playerDao.updatePermission(member, currentPermission.getColumn(), !currentValue);
                            }).exceptionally(ex -> {
                                ex.printStackTrace();
                                return null;
                            });
                        }
                    } else if(clan.getAvailableClanHomeNames().contains(currentSelected)) {
                        // Home access is toggled in the item's list first, and an online
                        // ClanPlayer is changed to match.
                        boolean currentValue = permsMirror.getAvailableClanHomes().contains(currentSelected);
                        if(currentValue) {
                            ((List<String>)menuItem.getData("availableHomes")).remove(currentSelected);
                            if(permissible.get() instanceof ClanPlayer) {
                                ((ClanPlayer) permissible.get()).removeAvailableHome(currentSelected);
                            }
                        } else {
                            ((List<String>)menuItem.getData("availableHomes")).add(currentSelected);
                            if(permissible.get() instanceof ClanPlayer) {
                                ((ClanPlayer) permissible.get()).addAvailableHome(currentSelected);
                            }
                        }
                        if(!(permissible.get() instanceof ClanPlayer)) {
                            // For offline members the whole home list is saved as one
                            // space-separated string, read from the item when the task runs.
                            executor.useExtension(ClansDao.DAO_CLASS.clazz, playerDao -> {
                                List<String> currentHomes = (List<String>) menuItem.getData("availableHomes");
                                playerDao.updateAvailableHomes(member, StringUtils.join(currentHomes, " "));
                            }).exceptionally(ex -> {
                                ex.printStackTrace();
                                return null;
                            });
                        }
                    }
                    // The lore is redrawn with the selection unchanged, so the toggled line keeps
                    // its selected marker.
                    click.getClickedInventory().setItem(click.getSlot(), createIcon(menuItem, clan.getAvailableClanHomeNames(), permsMirror, currentSelected));
                }
            });

            return menuItem;
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    /**
     * Sets every permission flag on the item to value and persists each one, then grants every
     * clan home or removes them all. Online players change in memory; offline members get one
     * database task per permission plus one for the homes.
     */
    private void applyAllPerms(String member, Clan clan, MenuItem menuItem, Permissible permissible, boolean value) {
        for(ClanPermission clanPermission : ClanPermission.values()) {
            menuItem.setData("perm " + clanPermission.name(), value);
            if(permissible instanceof ClanPlayer) {
                ((ClanPlayer) permissible).setPermission(clanPermission, value);
            } else {
                executor.useExtension(ClansDao.DAO_CLASS.clazz, playerDao -> {
                    playerDao.updatePermission(member, clanPermission.getColumn(), value);
                }).exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
            }
        }
        if(value) {
            // A fresh list is stored, so later toggles edit only the item's copy.
            menuItem.setData("availableHomes", new ArrayList<>(clan.getAvailableClanHomeNames()));
            if(permissible instanceof ClanPlayer) {
                for(String clanAvailableHome : clan.getAvailableClanHomeNames()) {
                    ((ClanPlayer) permissible).addAvailableHome(clanAvailableHome);
                }
            } else {
                String allHomes = clan.getAvailableClanHomeNames().stream().collect(Collectors.joining(" "));
                executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateAvailableHomes(member, allHomes))
                        .exceptionally(ex -> {
                            ex.printStackTrace();
                            return null;
                        });
            }
        } else {
            ((List<String>) menuItem.getData("availableHomes")).clear();
            if (permissible instanceof ClanPlayer) {
                for(String clanAvailableHome : clan.getAvailableClanHomeNames()) {
                    ((ClanPlayer) permissible).removeAvailableHome(clanAvailableHome);
                }
            } else {
                executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateAvailableHomes(member, ""))
                        .exceptionally(ex -> {
                            ex.printStackTrace();
                            return null;
                        });
            }
        }
    }

    /**
     * Rebuilds the lore from the given state and stores the new stack back on the menu item, so
     * later clicks start from it; the caller places the returned stack in the inventory.
     */
    private ItemStack createIcon(MenuItem menuItem, Collection<String> availableHomes, Permissible permissible, String selected) {
        List<String> newLore = new ArrayList<>();
        newLore.addAll(itemLore);
        newLore.addAll(getPermLines(permissible, selected));
        newLore.addAll(getHomePermLines(availableHomes, permissible, selected));
        ItemStack icon = new ItemBuilder(menuItem.item(), true).lore(newLore).build();
        menuItem.item(icon);
        return icon;
    }

    /**
     * Produces one line per permission, but the two clan chat permissions are left out when clan
     * chat is disabled in the plugin config. The selected permission uses the selected template
     * and state strings.
     */
    private List<String> getPermLines(Permissible permissible, String selected) {
        List<String> lines = new ArrayList<>();
        for(ClanPermission clanPermission : ClanPermission.values()) {
            if (ClansPlugin.getInstance().getClansConfig().isClanChatEnabled()) {
                String line = (clanPermission.name().equals(selected) ? permissionLineSelected : permissionLineBase)
                        .replace("%permission_name%", permissionNames.get(clanPermission))
                        .replace("%permission_state%", getPermissionState(permissible.hasPermission(clanPermission), clanPermission.name().equals(selected)));
                lines.add(line);
            }
            else {
                if (clanPermission == ClanPermission.CLAN_CHAT_MESSAGE || clanPermission == ClanPermission.CLAN_CHAT_VIEW) continue;

                String line = (clanPermission.name().equals(selected) ? permissionLineSelected : permissionLineBase)
                        .replace("%permission_name%", permissionNames.get(clanPermission))
                        .replace("%permission_state%", getPermissionState(permissible.hasPermission(clanPermission), clanPermission.name().equals(selected)));
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Produces one line per name in availableHomes, shown as granted when the permissible's own
     * homes contain that name.
     */
    private List<String> getHomePermLines(Collection<String> availableHomes, Permissible permissible, String selected) {
        List<String> lines = new ArrayList<>();
        for(String homeName : availableHomes) {
            String line = (homeName.equals(selected) ? homeLineSelected : homeLineName)
                    .replace("%home_name%", homeName)
                    .replace("%permission_state%", getPermissionState(permissible.getAvailableClanHomes().contains(homeName), homeName.equals(selected)));
            lines.add(line);
        }
        return lines;
    }

    /**
     * Picks one of four state strings; for example, a granted permission that is also selected
     * gives permissionStateSelectedYes.
     */
    private String getPermissionState(boolean state, boolean selected) {
        return state ? (selected ? permissionStateSelectedYes : permissionStateYes) : (selected ? permissionStateSelectedNo : permissionStateNo);
    }

    /**
     * The action bound to each configured item; NONE has no case in the click switch, so its items
     * only redraw the paging icons.
     */
    public enum Action {
        NONE, RETURN, BACK, NEXT
    }

    /**
     * True while the page is below the last one; for example, 20 members over 10 slots give two
     * pages, so page 2 has no next page.
     */
    private boolean hasNextPage(Menu menu, Clan clan) {
        int currentPage = menu.getData("page");
        int maxPage = (int) Math.ceil(Double.valueOf(clan.getMembers().size()) / Double.valueOf(freeSlots.size()));
        if(currentPage < maxPage) {
            return true;
        }
        return false;
    }

    /**
     * Any page above 1 has a previous page.
     */
    private boolean hasPreviousPage(Menu menu, Clan clan) {
        int currentPage = menu.getData("page");
        if(currentPage > 1) {
            return true;
        }
        return false;
    }
}
