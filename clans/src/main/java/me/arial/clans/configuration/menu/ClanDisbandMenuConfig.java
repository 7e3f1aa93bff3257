/*
 * Holds the settings of the clan disband confirmation menu in a Config file under the menu folder.
 * These are a title, a grid of one-letter item keys, and for each key an item plus the Action it
 * triggers. onFirstLoad writes the three default items. checkDefault fills in a missing title,
 * items section or layout. The two map getters turn the stored values into a key-to-item map and a
 * slot-to-key map that can be matched against each other.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanDisbandMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanDisbandMenuConfig extends Config {

    public ClanDisbandMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "DisbandMenu");
    }

    @Override
    protected void onFirstLoad() {
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&aПодтвердить")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("A"));
        // The action is written inside the same section as the item's own fields, so getItemMap
        // reads both the item and its action from one key.
        itemsSection.set("A.action", ClanDisbandMenu.Action.ACCEPT.name());
        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanDisbandMenu.Action.NONE.name());
        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name("&cОтменить")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanDisbandMenu.Action.DENY.name());
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&cПодтвердите удаление клана");

        // Only an empty section is created here, not the default items, so getItemMap still has a
        // section to iterate if inventory-items was removed.
        if (!config.contains("inventory-items"))
            config.createSection("inventory-items");

        // Three rows give 27 slots: A fills columns 0-2, X fills columns 3-5 and D fills columns
        // 6-8 of every row.
        setIfNotExists("inventory", Arrays.asList(
                "A A A X X X D D D",
                "A A A X X X D D D",
                "A A A X X X D D D"
        ));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    public Map<String, Pair<ClanDisbandMenu.Action, ItemBuilder>> getItemMap() {
        // The section must exist, and checkDefault creates it when it is absent.
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");

        Map<String, Pair<ClanDisbandMenu.Action, ItemBuilder>> itemMap = new HashMap<>();
        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // A key without an action falls back to NONE, while a name that matches no Action
            // constant makes valueOf throw IllegalArgumentException.
            ClanDisbandMenu.Action action = ClanDisbandMenu.Action.valueOf(
                    itemsSection.getString(key + ".action", ClanDisbandMenu.Action.NONE.name()));

            itemMap.put(key, Pair.of(action, item));
        }
        return itemMap;
    }

    // Each line is one inventory row of nine space-separated item keys
    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();
        for (int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);
            String[] items = itemLine.split(" ");
            for (int itemSlot = 0; itemSlot < 9; itemSlot++) {
                // Slots are numbered row by row, so row 2, column 4 gives 2 * 9 + 4 = 22. A row
                // with fewer than nine keys throws ArrayIndexOutOfBoundsException, and keys past
                // the ninth are ignored.
                int inventorySlot = line * 9 + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }
        return inventoryItemSlotsMap;
    }
}
