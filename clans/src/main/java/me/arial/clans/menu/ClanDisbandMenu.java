/*
 * Builds a confirmation inventory menu for disbanding a clan, with one slot per entry of the
 * configured slot map and each slot's item and action looked up by its key. Every click is
 * cancelled so items cannot be taken out. A DENY item only closes the clicker's inventory. An
 * ACCEPT item clears glow for the clan's online members, messages the clan, deletes the clan
 * through its owner, then confirms to the clicker and closes the menu.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.Map;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanDisbandMenuConfig;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class ClanDisbandMenu {

    private MenuManager menuManager;
    private String menuTitle;
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Maps an inventory slot to an item key in itemsMap; its entry count is also used as the menu
     * size.
     */
    private Map<Integer, String> inventoryItemSlotsMap;
    private LangConfig lang;
    private ClanPlayerManager playerManager;
    private GlowUpdater glowUpdater;
    private ClanManager clanManager;

    public ClanDisbandMenu(ClanDisbandMenuConfig config, MenuManager menuManager, ClanPlayerManager playerManager, LangConfig lang, GlowUpdater glowUpdater, ClanManager clanManager) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.lang = lang;
        this.playerManager = playerManager;
        this.glowUpdater = glowUpdater;
        this.clanManager = clanManager;
    }

    public Menu create(Clan clan) {
        // The menu size is the number of configured slot entries, so a map with 9 entries gives a
        // 9-slot menu.
        Menu menu = menuManager.createMenu(menuTitle, inventoryItemSlotsMap.size());

        menu.removeOnClose(true);
        menu.onClick(e -> {
            e.setCancelled(true);
        });

        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            // A slot whose key has no configured item is left empty rather than failing.
            if (actionItem == null) return;
            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();
            // An item builder that yields null still gets a clickable AIR placeholder so the slot
            // keeps its handler.
            if (item == null) item = new ItemStack(Material.AIR);
            MenuItem menuItem = menuManager.createItem(item
                    , click -> {
                        switch(actionItem.getFirst()) {
                            case DENY: {
                                click.getWhoClicked().closeInventory();
                                break;
                            }
                            case ACCEPT: {
                                // Glow is dropped for each online member and the clan is messaged
                                // while the clan still exists, before deleteClan removes it.
                                clan.getOnlineMembers().forEach(member -> {
                                    glowUpdater.dropPlayer(member, clan);
                                });
                                clan.sendMessage(lang.getString("command.clan.disband.clan-message"));
                                clanManager.deleteClan(clan.getOwner(), playerManager);
                                click.getWhoClicked().sendMessage(lang.getString("command.clan.disband.success"));
                                click.getWhoClicked().closeInventory();
                                break;
                            }
                        }
                    });
            if (clickSound != null) {
                menuItem.clickSound(clickSound);
            }
            menu.setItem(slot, menuItem);
        });
        return menu;
    }

    public enum Action {
        /**
         * NONE has no case in the click switch, so such items are shown but clicks on them do
         * nothing.
         */
        NONE,
        ACCEPT,
        DENY
    }
}
