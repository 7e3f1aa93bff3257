/*
 * Defines, in a menu/KickConfirmationMenu file, the layout and items of a menu that confirms or
 * cancels kicking a player. onFirstLoad writes the A, X and D items with their actions, and
 * checkDefault writes the title and the three-row layout. getInventoryItemSlotsMap gives the
 * symbol at each slot and getItemMap turns each symbol into a ClanKickConfirmationMenu action and
 * item.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanKickConfirmationMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanKickConfirmationMenuConfig extends Config {

    public ClanKickConfirmationMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "KickConfirmationMenu");
    }

    @Override
    protected void onFirstLoad() {
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        // A maps to ACCEPT and D to DENY; the action names are stored as text and parsed back by
        // getItemMap.
        new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&aПодтвердить").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("A"));
        itemsSection.set("A.action", ClanKickConfirmationMenu.Action.ACCEPT.name());

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanKickConfirmationMenu.Action.NONE.name());

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name("&cОтменить").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanKickConfirmationMenu.Action.DENY.name());
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&eПодтверждение кика &6%player_name%");

        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }

        // With three rows of nine, the layout covers slots 0 to 26: columns 0 to 2 hold A, 3 to 5
        // hold X and 6 to 8 hold D.
        setIfNotExists("inventory", Arrays.asList(
                "A A A X X X D D D",
                "A A A X X X D D D",
                "A A A X X X D D D"
        ));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    public Map<String, Pair<ClanKickConfirmationMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanKickConfirmationMenu.Action, ItemBuilder>> itemMap = new HashMap<>();

        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // A missing action falls back to NONE; a name matching no constant makes valueOf throw
            // IllegalArgumentException.
            ClanKickConfirmationMenu.Action action = ClanKickConfirmationMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanKickConfirmationMenu.Action.NONE.name()));
            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");

        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for (int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);

            String[] items = itemLine.split(" ");

            for (int itemSlot=0;itemSlot<9;itemSlot++) {
                int inventorySlot = 9 * line + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }
}
