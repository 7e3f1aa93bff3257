/*
 * Stores the layout and items of a menu for confirming a clan level purchase, kept in the config
 * at menu/LvlBuyMenu. The default items sit under inventory-items, each keyed by one symbol and
 * paired with an action name. The inventory list places those symbols on a grid of nine-wide rows.
 * getItemMap turns the symbol sections into action and item pairs, and getInventoryItemSlotsMap
 * turns the grid into slot-to-symbol entries, so a caller can join the two maps on the symbol.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanLvlBuyAcceptMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanLevelBuyAcceptMenuConfig extends Config {

    public ClanLevelBuyAcceptMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "LvlBuyMenu");
    }

    @Override
    protected void onFirstLoad() {
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("X"));
        // The action name is stored inside the item's own section, so getItemMap can read it back
        // as key + ".action" alongside the item fields.
        itemsSection.set("X.action", ClanLvlBuyAcceptMenu.Action.NONE.name());

        new ItemBuilder(Material.SPECTRAL_ARROW)
                .name("&6Вернуться")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanLvlBuyAcceptMenu.Action.RETURN.name());

        new ItemBuilder(Material.GREEN_STAINED_GLASS_PANE)
                .name("&6Подтвердить")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("A"));
        itemsSection.set("A.action", ClanLvlBuyAcceptMenu.Action.ACCEPT.name());

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name("&6Отменить")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanLvlBuyAcceptMenu.Action.DENY.name());
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&6Подтверждение покупки");

        if(!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }

        // The layout uses the symbols X, R, A and D defined in onFirstLoad; its three rows fill
        // slots 0 to 26.
        setIfNotExists("inventory", Arrays.asList(
                "X X X X R X X X X",
                "X X A X X X D X X",
                "X X X X X X X X X"
        ));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    public Map<String, Pair<ClanLvlBuyAcceptMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanLvlBuyAcceptMenu.Action, ItemBuilder>> itemMap = new HashMap<>();
        for(String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // A section without an action falls back to NONE, but a name that matches no Action
            // constant makes valueOf throw IllegalArgumentException.
            ClanLvlBuyAcceptMenu.Action action = ClanLvlBuyAcceptMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanLvlBuyAcceptMenu.Action.NONE.name()));

            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for(int line = 0;line < itemLines.size();line++) {
            String itemLine = itemLines.get(line);
            // Splitting is on single spaces, so each row needs at least nine tokens, and any
            // tokens past the ninth are ignored. For example, row 1 "X X A X X X D X X" puts A at
            // slot 9*1+2 = 11 and D at slot 15.
            String[] items = itemLine.split(" ");
            for(int itemSlot = 0;itemSlot < 9;itemSlot++) {
                int inventorySlot = 9*line + itemSlot;

                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }
}
