/*
 * Builds a clan's main inventory menu from configuration and fills it with clan data. The
 * constructor and reload copy the title, item definitions, slot layout and top-line templates into
 * fields. create returns an empty menu at once, queries the clan ranking on the executor, then
 * fills the slots on the server thread. applyPlaceholders rewrites each item's lore with clan
 * values, ranking lines and color lists. Click handlers switch on the Action enum to open
 * sub-menus, open clan storage or close the inventory, and each sub-menu gets a supplier that
 * rebuilds this menu.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanPermission;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.ClansPlugin;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanMainMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.TopEntry;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

/**
 * The lambdas in create read these fields when they run, not when create is called, so a reload
 * that lands before the lookups finish changes the layout and templates they use.
 */
public class ClanMainMenu {

    private MenuManager menuManager;
    private ClanMemberMenu clanMemberMenu;
    private ClanLevelMenu clanLevelMenu;
    private ClanGlobalGlowMenu clanGlobalGlowMenu;
    private ClanPlayerManager playerManager;
    private String menuTitle;
    /**
     * Maps an item key to its click action and builder; keys come from the values of
     * inventoryItemSlotsMap, and a slot whose key is missing here stays empty.
     */
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Maps a slot index to an item key; its entry count is also passed to createMenu as the menu
     * size.
     */
    private Map<Integer, String> inventoryItemSlotsMap;
    /**
     * Maps a ranking place to a lore template using %clan_name%, %owner_name% and %total_exp%; its
     * keys alone decide which places are queried.
     */
    private Map<Integer, String> clansTopLines;
    private JdbiExecutor executor;
    private LangConfig lang;
    private ClansConfig clansConfig;
    /**
     * Uses the pattern from the language config with English symbols, so the decimal separator is
     * always a dot whatever the server locale.
     */
    private DecimalFormat decimalFormat;

    public ClanMainMenu(MenuManager menuManager, ClanMemberMenu clanMemberMenu, ClanLevelMenu clanLevelMenu, ClanGlobalGlowMenu clanGlobalGlowMenu, ClanPlayerManager playerManager, ClanMainMenuConfig config, JdbiExecutor executor, LangConfig lang, ClansConfig clansConfig) {
        this.menuManager = menuManager;
        this.clanMemberMenu = clanMemberMenu;
        this.clanLevelMenu = clanLevelMenu;
        this.clanGlobalGlowMenu = clanGlobalGlowMenu;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.clansTopLines = config.getTopLinesMap();
        this.executor = executor;
        this.lang = lang;
        this.clansConfig = clansConfig;
        this.decimalFormat = new DecimalFormat(lang.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    /**
     * Repeats every assignment of the constructor so an existing instance picks up new
     * configuration and collaborators without being replaced.
     */
    public void reload(MenuManager menuManager, ClanMemberMenu clanMemberMenu, ClanLevelMenu clanLevelMenu, ClanGlobalGlowMenu clanGlobalGlowMenu, ClanPlayerManager playerManager, ClanMainMenuConfig config, JdbiExecutor executor, LangConfig lang, ClansConfig clansConfig) {
        this.menuManager = menuManager;
        this.clanMemberMenu = clanMemberMenu;
        this.clanLevelMenu = clanLevelMenu;
        this.clanGlobalGlowMenu = clanGlobalGlowMenu;
        this.playerManager = playerManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.clansTopLines = config.getTopLinesMap();
        this.executor = executor;
        this.lang = lang;
        this.clansConfig = clansConfig;
        this.decimalFormat = new DecimalFormat(lang.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    /**
     * admin is unboxed in the click handler, so it must not be null; when true it skips the glow
     * feature toggle and the storage permission and toggle checks.
     */
    public Menu create(Clan clan, Boolean admin) {
        Menu menu = menuManager.createMenu(menuTitle.replace("%clan_name%", clan.getName()), inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        // Every click is cancelled first, so items can't be moved out of this menu whatever action
        // they carry.
        menu.onClick(e -> e.setCancelled(true));

        // Runs asynchronously. The menu is returned at once and is still empty then. Each item is
        // set later, on the server thread, once the lookups finish.
        executor
                .useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                    // This lookup is by owner and yields the clan's own place, which fills
                    // %clan_top_place%; the int overload below looks up the entry at a given place
                    // instead.
                    int clanTop = dao.getTop(clan.getOwner()).top();
                    Map<Integer, TopEntry> top = new HashMap<>();
                    // Runs one query per configured place on the executor thread; a place with no
                    // clan may yield null, which applyPlaceholders skips.
                    clansTopLines.keySet().forEach(topPlace -> top.put(topPlace, dao.getTop(topPlace.intValue())));

                    // Item building and setItem are moved back to the server thread through the
                    // Bukkit scheduler, since the queries ran off it.
                    Bukkit.getScheduler().runTask(ClansPlugin.getInstance(), () -> inventoryItemSlotsMap.forEach((slot, itemKey) -> {
                        Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
                        if (actionItem == null) {
                            return;
                        }

                        // The sound is read from the builder, because the built ItemStack doesn't
                        // carry it.
                        Sound clickSound = actionItem.getSecond().getClickSound();

                        ItemStack item = actionItem.getSecond().build();
                        // A null build becomes AIR so the placeholder step and createItem always
                        // get a stack.
                        if (item == null) {
                            item = new ItemStack(Material.AIR);
                        }
                        item = applyPlaceholders(item, clan, clanTop, top);
                        MenuItem menuItem = menuManager.createItem(item, click -> {
                            // NONE falls to the empty default branch, so such items only have the
                            // cancelled click.
                            switch (actionItem.getFirst()) {
                                case OPEN_ARMOR_COLOR_MENU -> {
                                    // Glow access is checked even for admins; the admin flag
                                    // bypasses only the global feature toggle below.
                                    if (!clan.getSetting().glowAccess()) {
                                        click.getWhoClicked().sendMessage(lang.getString("command.clan.glow.is-not-accessible"));
                                        return;
                                    }
                                    if (!admin && !clansConfig.isClanGlowEnabled()) {
                                        click.getWhoClicked().sendMessage(lang.getString("command.clan.glow.feature-disabled"));
                                        return;
                                    }
                                    // The supplier builds a fresh main menu for the same clan and
                                    // admin flag instead of reusing this one.
                                    clanGlobalGlowMenu.create(clan, () -> create(clan, admin)).open((Player) click.getWhoClicked());
                                }
                                case OPEN_CLAN_LVL_MENU ->
                                        clanLevelMenu.create(clan, () -> create(clan, admin)).open((Player) click.getWhoClicked());
                                case OPEN_MEMBERS_MENU ->
                                        clanMemberMenu.create(clan, () -> create(clan, admin)).open((Player) click.getWhoClicked());
                                case OPEN_STORAGE -> {
                                    // The player is looked up by the clicker's name, but only the
                                    // non-admin path uses it.
                                    var clanPlayer = playerManager.getPlayer(click.getWhoClicked().getName());
                                    if (!admin) {
                                        // A missing permission returns silently, while disabled
                                        // storage sends a message.
                                        if (!clanPlayer.hasPermission(ClanPermission.USE_INVENTORY)) {
                                            return;
                                        }
                                        if (!clansConfig.isClanStorageEnabled()) {
                                            click.getWhoClicked().sendMessage(lang.getString("command.clan.storage.disabled"));
                                            return;
                                        }
                                    }
                                    clan.openStorage((Player) click.getWhoClicked());
                                }
                                case CLOSE -> click.getWhoClicked().closeInventory();
                                default -> {
                                }
                            }
                        });
                        if (clickSound != null) {
                            menuItem.clickSound(clickSound);
                        }

                        // When the clan has a color, the stack is rebuilt with that leather color
                        // after the placeholders are applied, and it replaces the menu item's
                        // stack.
                        if (actionItem.getFirst() == Action.OPEN_ARMOR_COLOR_MENU && clan.getColor() != null) {
                            menuItem.item(new ItemBuilder(item).setLeatherColor(clan.getColor()).build());
                        }

                        menu.setItem(slot, menuItem);
                    }));
                })
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });


        // Returned before the async stage finishes, so callers open a menu whose items appear
        // later.
        return menu;
    }

    /**
     * A lore line exactly equal to one of the three markers expands into zero or more lines; any
     * other line is kept with its simple placeholders replaced.
     */
    private ItemStack applyPlaceholders(ItemStack item, Clan clan, int clanTopPlace, Map<Integer, TopEntry> top) {
        var builder = new ItemBuilder(item);
        List<String> newLore = new ArrayList<>();

        for (String loreLine : builder.lore()) {
            if (loreLine.equals("%clans_top%")) {
                // Adds one line per non-null entry, filled from the template configured for that
                // place.
                top.forEach((topPlace, topEntry) -> {
                    if (topEntry == null) {
                        return;
                    }

                    // Looks up the online player by owner id first and falls back to the offline
                    // lookup; a player the server has never seen may have no name, which shows as
                    // "unknown".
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
            } else if (loreLine.equals("%available_colors%")) {
                List<String> availableColors = clan.getAvailableColors();

                // Colors are grouped five per lore line
                int counter = 0;
                String colorLine = "";
                for (String color : availableColors) {
                    // The "RGB" entry is replaced by fixed preformatted text instead of a
                    // translated color code.
                    if (color.equals("RGB")) {
                        colorLine += "§x§F§B§0§0§0§0R§x§A§9§0§2§5§9G§x§5§6§0§4§B§2B ";
                    } else {
                        // The code is translated and then appended raw, so "&c" shows as the text
                        // "&c" in its own color.
                        colorLine += ChatColor.translateAlternateColorCodes('&', color) + color + " ";
                    }

                    counter++;
                    if (counter == 5) {
                        counter = 0;
                        newLore.add(lang.getString("menu.main.color-line")
                                .replace("%colors%", colorLine));
                        colorLine = "";
                    }
                }
                if (counter % 5 != 0) {
                    newLore.add(lang.getString("menu.main.color-line")
                            .replace("%colors%", colorLine));
                }
            } else if (loreLine.equals("%not_available_colors%")) {
                // Same five-per-line grouping as above, applied to the colors the clan lacks.
                List<String> notAvailableColors = clan.getNotAvailableColors();
                int counter = 0;
                String colorLine = "";
                for (String color : notAvailableColors) {
                    if (color.equals("RGB")) {
                        colorLine += "§x§F§B§0§0§0§0R§x§A§9§0§2§5§9G§x§5§6§0§4§B§2B ";
                    } else {
                        colorLine += ChatColor.translateAlternateColorCodes('&', color) + color + " ";
                    }

                    counter++;
                    if (counter == 5) {
                        counter = 0;
                        newLore.add(lang.getString("menu.main.color-line")
                                .replace("%colors%", colorLine));
                        colorLine = "";
                    }
                }
                if (counter % 5 != 0) {
                    newLore.add(lang.getString("menu.main.color-line")
                            .replace("%colors%", colorLine));
                }
            } else {
                // Balance and balance limit go through decimalFormat, and ally damage becomes the
                // localized yes or no string.
                newLore.add(loreLine
                        .replace("%clan_name%", clan.getName())
                        .replace("%current_members_count%", String.valueOf(clan.getMembers().size()))
                        .replace("%max_members_count%", String.valueOf(clan.getMaxMembers()))
                        .replace("%clan_lvl%", String.valueOf(clan.getLevel()))
                        .replace("%clan_exp%", String.valueOf(clan.getExp()))
                        .replace("%clan_balance%", decimalFormat.format(clan.getBalance()))
                        .replace("%ally_damage%", clan.isAllyDamage() ? lang.getString("menu.main.yes") : lang.getString("menu.main.no"))
                        .replace("%clan_balance_limit%", decimalFormat.format(clan.getBalanceLimit()))
                        .replace("%inventory_size%", String.valueOf(clan.getInventorySize()))
                        .replace("%clan_top_place%", String.valueOf(clanTopPlace))
                        .replace("%rename_name_max_length%", String.valueOf(clan.getSetting().renameNameLength())));
            }
        }

        // Applied to every item, so item attribute flags never show alongside the rebuilt lore.
        builder.lore(newLore)
                .hideFlags();

        return builder.build();
    }

    /**
     * One action is configured per item key and chosen in the click switch in create.
     */
    public enum Action {
        NONE,
        OPEN_MEMBERS_MENU,
        OPEN_CLAN_LVL_MENU,
        OPEN_ARMOR_COLOR_MENU,
        OPEN_STORAGE,
        CLOSE
    }
}
