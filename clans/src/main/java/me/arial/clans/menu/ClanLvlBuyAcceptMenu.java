/*
 * Builds a confirmation menu for buying one clan level with PlayerPoints. Each configured slot
 * becomes a button: RETURN and DENY reopen the previous menu. ACCEPT checks the player's balance
 * and skips the purchase if the clan already has the level; otherwise it takes the price, adds
 * just enough exp to reach the level's threshold, and reopens the previous menu.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanSettings;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanLevelBuyAcceptMenuConfig;
import me.arial.util.ItemBuilder;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClanLvlBuyAcceptMenu {

    private MenuManager menuManager;

    private String menuTitle;
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    private Map<Integer, String> inventoryItemSlotsMap;

    private LangConfig lang;
    private PlayerPointsAPI ppAPI;

    public ClanLvlBuyAcceptMenu(ClanLevelBuyAcceptMenuConfig config, MenuManager menuManager, LangConfig lang, PlayerPointsAPI ppApi) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.lang = lang;
        this.ppAPI = ppApi;
    }

    public void reload(ClanLevelBuyAcceptMenuConfig config, MenuManager menuManager, LangConfig lang, PlayerPointsAPI ppApi) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.lang = lang;
        this.ppAPI = ppApi;
    }

    /**
     * Returns the menu unopened; price and setting come from the level icon that was clicked, and
     * when previously is null no menu is reopened after a click.
     */
    public Menu create(Clan clan, Supplier<Menu> previously, int price, ClanSettings.ClanSetting setting) {
        Menu menu = menuManager.createMenu(menuTitle.replace("%lvl%", String.valueOf(setting.lvl())), inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        menu.onClick(e -> e.setCancelled(true));

        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null) return;

            Sound clickSound = actionItem.getSecond().getClickSound();
            ItemStack item = actionItem.getSecond().build();
            if (item == null) item = new ItemStack(Material.AIR);

            MenuItem menuItem = menuManager.createItem(item, click -> {
                switch (actionItem.getFirst()) {
                    case RETURN:
                    case DENY:
                        if (previously != null) {
                            previously.get().open((Player) click.getWhoClicked());
                        }
                        break;
                    case ACCEPT:
                        Player player = (Player) click.getWhoClicked();
                        // The balance check comes before the level check, so a player short on
                        // points gets the not-enough message even for a level the clan already
                        // reached.
                        if (ppAPI.look(player.getUniqueId()) < price) {
                            player.sendMessage(lang.getString("menu.buy-lvl.not-enough-money"));
                            if (previously != null) {
                                previously.get().open((Player) click.getWhoClicked());
                            }
                            return;
                        }
                        // Catches a level the clan reached after the icon was drawn; returning
                        // here means no points are taken.
                        if (clan.getSetting().lvl() >= setting.lvl()) {
                            if (previously != null) {
                                previously.get().open((Player) click.getWhoClicked());
                            }
                            return;
                        }

                        ppAPI.take(player.getUniqueId(), price);

                        // raise the clan's exp exactly to the bought level's threshold
                        int expToGive = setting.exp() - clan.getExp();
                        // Example: a threshold of 500 and 320 current exp add 180, leaving the
                        // clan exactly at the bought level's threshold.
                        clan.addExp(expToGive);

                        player.sendMessage(lang.getString("menu.buy-lvl.success"));

                        if (previously != null) {
                            previously.get().open((Player) click.getWhoClicked());
                        }
                        break;
                }
            });

            if (clickSound != null) {
                menuItem.clickSound(clickSound);
            }

            menu.setItem(slot, menuItem);
        });

        return menu;
    }

    /**
     * NONE has no case in the click switch, so such a button does nothing beyond the menu-wide
     * cancelled click.
     */
    public enum Action {
        NONE,
        RETURN,
        ACCEPT, DENY
    }
}
