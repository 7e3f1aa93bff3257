/*
 * Builds and reads the clan trade menu stored in the config file "menu/TradeMenu". onFirstLoad
 * writes default items under inventory-items: a filler pane, a return arrow and five resources,
 * each with an action and, for TRADE items, an XP price. checkDefault adds the title, an empty
 * items section and a three-row layout if they are missing. The getters turn the config into three
 * maps: item key to (action, item), slot to item key from the layout rows, and material to price
 * for TRADE items. Every key in the layout must match a subsection name under inventory-items.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanTradeResourceMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanTradeItemMenuConfig extends Config {
    public ClanTradeItemMenuConfig(Plugin plugin) {
        // The path is built with the platform separator, so it resolves to menu/TradeMenu or
        // menu\TradeMenu.
        super(plugin, "menu" + File.separator + "TradeMenu");
    }

    @Override
    protected void onFirstLoad() {
        // ItemBuilder.save writes the item's own fields into each subsection, and action and price
        // are then stored beside them under the same key.
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("X"));
        // X is the filler key that fills most cells of the default layout, so it has no action.
        itemsSection.set("X.action", ClanTradeResourceMenu.Action.NONE.name());

        new ItemBuilder(Material.SPECTRAL_ARROW)
                .name("&6Вернуться")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanTradeResourceMenu.Action.RETURN.name());

        new ItemBuilder(Material.DIAMOND)
                .name("Алмаз")
                .addLore("&7+ &c15 &6XP")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("1"));
        itemsSection.set("1.action", ClanTradeResourceMenu.Action.TRADE.name());
        // The price is read back by getPriceMap keyed by the item's material; the "+ 15 XP" lore
        // is display text only and is not linked to this number.
        itemsSection.set("1.price", 15);

        new ItemBuilder(Material.GUNPOWDER)
                .name("Порох")
                .addLore("&7+ &c35 &6XP")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("2"));
        itemsSection.set("2.action", ClanTradeResourceMenu.Action.TRADE.name());
        itemsSection.set("2.price", 35);

        new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE)
                .name("Золотое яблоко")
                .addLore("&7+ &c250 &6XP")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("3"));
        itemsSection.set("3.action", ClanTradeResourceMenu.Action.TRADE.name());
        itemsSection.set("3.price", 250);

        new ItemBuilder(Material.NETHER_STAR)
                .name("Звезда ада")
                .addLore("&7+ &c650 &6XP")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("4"));
        itemsSection.set("4.action", ClanTradeResourceMenu.Action.TRADE.name());
        itemsSection.set("4.price", 650);

        new ItemBuilder(Material.BLAZE_ROD)
                .name("Огненный стержень")
                .addLore("&7+ &c15 &6XP")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("5"));
        itemsSection.set("5.action", ClanTradeResourceMenu.Action.TRADE.name());
        itemsSection.set("5.price", 15);
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "Клановый скупщик");

        // Bukkit's getConfigurationSection returns null for a missing path, so creating the empty
        // section keeps getItemMap from iterating a null section.
        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }
        // Each row holds nine space-separated keys, one per slot of a nine-wide inventory row.
        setIfNotExists("inventory", Arrays.asList(
                "X X X X R X X X X",
                "X X 1 2 3 4 5 X X",
                "X X X X X X X X X"
        ));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    public Map<String, Pair<ClanTradeResourceMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanTradeResourceMenu.Action, ItemBuilder>> itemMap = new HashMap<>();
        // getKeys(false) lists only direct children, so nested fields such as action and price are
        // not treated as items.
        for(String key: itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // An item without an action defaults to NONE, and an unknown action name makes valueOf
            // throw IllegalArgumentException.
            ClanTradeResourceMenu.Action action = ClanTradeResourceMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanTradeResourceMenu.Action.NONE.name()));
            itemMap.put(key, Pair.of(action, item));
        }
        return itemMap;
    }

    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for(int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);
            // Each row must split into at least nine tokens; tokens after the ninth are ignored.
            String[] items = itemLine.split(" ");

            for(int itemSlot = 0; itemSlot < 9; itemSlot++) {
                // Row r and column c map to slot 9r + c; for example, key "3" in row 1, column 4
                // lands in slot 13.
                int inventorySlot = 9 * line + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }

    public Map<Material, Integer> getPriceMap() {
        Map<Material, Integer> priceMap = new HashMap<>();
        getItemMap().forEach((key, item) -> {
            if(item.getFirst() == ClanTradeResourceMenu.Action.TRADE) {
                // A TRADE item with no price reads as 0 from getInt.
                int price = config.getInt("inventory-items." + key + ".price");
                // If two TRADE items share a material, only one price is kept, and which one
                // depends on HashMap iteration order.
                priceMap.put(item.getSecond().build().getType(), price);
            }
        });
        return priceMap;
    }
}
