/*
 * Defines, in a menu/GlowMemberSelectorMenu file, the layout, items and player item texts of a
 * menu that lists clan members for glow settings. onFirstLoad writes the default symbol items and
 * page buttons. checkDefault writes the title, layout and player item texts, and adds each page
 * button only when its key is absent. getInventoryItemSlotsMap gives the symbol at each slot and
 * getItemMap maps symbols to ClanGlowMemberSelectorMenu actions and items, joined on the same
 * letter keys. The remaining getters read single paths for page buttons, title and player item
 * name and lore.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanGlowMemberSelectorMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanGlowMemberSelectorMenuConfig extends Config {

    public ClanGlowMemberSelectorMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "GlowMemberSelectorMenu");
    }

    @Override
    protected void onFirstLoad() {
        // Symbols here are the keys used in the inventory rows; each section holds the saved item
        // and an action name that getItemMap parses back.
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanGlowMemberSelectorMenu.Action.NONE.name());

        new ItemBuilder(Material.SPECTRAL_ARROW).name("&6Вернуться").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanGlowMemberSelectorMenu.Action.RETURN.name());

        // B and N are stored as AIR items with only their action.
        new ItemBuilder(Material.AIR).save(itemsSection.createSection("B"));
        itemsSection.set("B.action", ClanGlowMemberSelectorMenu.Action.BACK.name());

        new ItemBuilder(Material.AIR).save(itemsSection.createSection("N"));
        itemsSection.set("N.action", ClanGlowMemberSelectorMenu.Action.NEXT.name());

        new ItemBuilder(Material.ARROW).name("&6Вперед").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));

        // The not-exist variants use the same red pane as X.
        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));

        new ItemBuilder(Material.ARROW).name("&6Назад").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&6Выберите участника");

        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }

        // Each row must contain at least nine single-space-separated symbols; the O cells have no
        // entry among the default inventory-items.
        setIfNotExists("inventory", Arrays.asList(
                "X X X X X X X X X",
                "X O O O O O O O X",
                "X O O O O O O O X",
                "B X X X R X X X N"
        ));

        // The name carries the %prefix% and %player_name% placeholders.
        setIfNotExists("player-item.name", "&7[%prefix%&7] &6%player_name%");

        // The default lore is an empty list.
        setIfNotExists("player-item.lore", Arrays.asList());

        if (!config.contains("pages.next.exist")) {
            new ItemBuilder(Material.ARROW).name("&6Вперед").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));
        }

        if (!config.contains("pages.next.not-exist")) {
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));
        }

        if (!config.contains("pages.previous.exist")) {
            new ItemBuilder(Material.ARROW).name("&6Назад").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));
        }

        if (!config.contains("pages.previous.not-exist")) {
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));
        }
    }

    public ItemBuilder getNextPageExist() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.next.exist"));
    }

    public ItemBuilder getNextPageNotExist() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.next.not-exist"));
    }

    public ItemBuilder getPreviousPageExist() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.previous.exist"));
    }

    public ItemBuilder getPreviousPageNotExist() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.previous.not-exist"));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    /**
     * Returns one entry per direct child of inventory-items, so only defined symbols appear; a
     * missing action defaults to NONE, and an unknown one makes valueOf throw
     * IllegalArgumentException.
     */
    public Map<String, Pair<ClanGlowMemberSelectorMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanGlowMemberSelectorMenu.Action, ItemBuilder>> itemMap = new HashMap<>();

        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            ClanGlowMemberSelectorMenu.Action action = ClanGlowMemberSelectorMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanGlowMemberSelectorMenu.Action.NONE.name()));
            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    /**
     * Turns each row into nine slots, numbered row times nine plus column. A row with under nine
     * tokens throws ArrayIndexOutOfBoundsException, and tokens past nine are ignored.
     */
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

    public String getPlayerItemName() {
        return config.getString("player-item.name");
    }

    public List<String> getPlayerItemLore() {
        return config.getStringList("player-item.lore");
    }
}
