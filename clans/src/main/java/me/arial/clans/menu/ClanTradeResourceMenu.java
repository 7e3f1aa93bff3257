/*
 * Builds a clan menu whose buttons either go back to a previous menu or trade a player's resources
 * for clan experience. Each click on the menu is cancelled, so nothing can be moved; only the
 * button callbacks change state. The price of a trade comes from the configured price map for the
 * button's material. reload replaces the layout, prices and language, and later create calls build
 * from those.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanTradeItemMenuConfig;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClanTradeResourceMenu {

    private MenuManager menuManager;
    private String menuTitle;
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    private Map<Integer, String> inventoryItemSlotsMap;
    /**
     * Experience per single item, keyed by material.
     */
    private Map<Material, Integer> priceMap;
    private LangConfig lang;

    public ClanTradeResourceMenu(ClanTradeItemMenuConfig config, MenuManager menuManager, LangConfig lang) {
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.priceMap = config.getPriceMap();
        this.menuManager = menuManager;
        this.lang = lang;
    }

    public void reload(ClanTradeItemMenuConfig config, MenuManager menuManager, LangConfig lang) {
        menuTitle = config.getMenuTitle();
        itemsMap = config.getItemMap();
        inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        priceMap = config.getPriceMap();
        this.menuManager = menuManager;
        this.lang = lang;
    }

    /**
     * previously may be null, and then RETURN does nothing.
     */
    public Menu create(Clan clan, Supplier<Menu> previously) {
        Menu menu = menuManager.createMenu(menuTitle.replace("%clan_name%", clan.getName()), inventoryItemSlotsMap.size());
        menu.removeOnClose(true);
        // Cancelled so players cannot take the buttons or put items in; buttons still run their
        // actions.
        menu.onClick(e -> e.setCancelled(true));

        inventoryItemSlotsMap.forEach((slot, itemKey) -> {
            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);

            if (actionItem == null) {
                return;
            }

            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();

            if (item == null) {
                item = new ItemStack(Material.AIR);
            }

            MenuItem menuItem = menuManager.createItem(item, click -> {
                switch (actionItem.getFirst()) {
                    case RETURN: {
                        if (previously != null) {
                            previously.get().open((Player) click.getWhoClicked());
                        }
                        break;
                    }
                    case TRADE: {
                        // Trades every item of the clicked item's type from the player's inventory for clan exp
                        Material type = Optional.ofNullable(click.getCurrentItem()).map(ItemStack::getType).orElse(Material.AIR);

                        if (type == Material.AIR) {
                            return;
                        }

                        // A material with no configured price earns 0 per item.
                        int price = priceMap.getOrDefault(type, 0);

                        AtomicInteger totalExp = new AtomicInteger();
                        // all matches by material only, so named or modified items of that type
                        // are traded too.
                        Map<Integer, ? extends ItemStack> items = click.getWhoClicked().getInventory().all(type);

                        if (items.isEmpty()) {
                            click.getWhoClicked().sendMessage(lang.getString("menu.trade-resource.lack-of-resources"));
                            return;
                        }

                        // Example: stacks of 64 and 10 at a price of 3 give 222 experience, and
                        // both slots are cleared.
                        items.forEach((typeSlot, typeItem) -> {
                            totalExp.set(totalExp.get() + typeItem.getAmount() * price);

                            click.getWhoClicked().getInventory().setItem(typeSlot, null);
                        });

                        // The experience is added in a single call after all slots are cleared.
                        clan.addExp(totalExp.get());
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

    /**
     * RETURN opens the previous menu, TRADE trades the button's material, NONE does nothing.
     */
    public enum Action {
        NONE, RETURN, TRADE
    }

}
