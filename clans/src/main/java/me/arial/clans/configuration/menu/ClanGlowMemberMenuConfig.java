/*
 * Defines, in a menu/GlowMemberMenu file, the layout, items, colour choices and texts of a menu
 * that sets a clan member's glow colour. onFirstLoad writes a full set of default items, page
 * buttons and colours. checkDefault writes the remaining keys: title, layout, switcher items, icon
 * texts and player item texts; the contains-guarded blocks among them write only when their key is
 * absent. getInventoryItemSlotsMap gives the symbol placed at each slot, and getItemMap turns each
 * symbol into its action and item, so the two meet on the same letter keys. The other getters read
 * fixed paths and return either texts or items built with ItemBuilder.fromConfig.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanGlowMemberMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanGlowMemberMenuConfig extends Config {

    public ClanGlowMemberMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "GlowMemberMenu");
    }

    @Override
    protected void onFirstLoad() {
        // Each key under inventory-items is a one-letter symbol used in the inventory rows; its
        // section holds the saved item plus an action name that getItemMap parses back into
        // ClanGlowMemberMenu.Action.
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanGlowMemberMenu.Action.NONE.name());

        // T, B and N are stored as AIR items, so here they carry their action and, for T, a click
        // sound, but no visible default.
        new ItemBuilder(Material.AIR).setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("T"));
        itemsSection.set("T.action", ClanGlowMemberMenu.Action.TOGGLE_STATE.name());

        new ItemBuilder(Material.AIR).name("").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("H"));
        itemsSection.set("H.action", ClanGlowMemberMenu.Action.PLAYER_HEAD.name());

        new ItemBuilder(Material.LEATHER_CHESTPLATE).name("&cСбросить цвет").lore(Arrays.asList("&cУстановить цвет", "&cпо умолчанию")).setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanGlowMemberMenu.Action.DROP_COLOR.name());

        new ItemBuilder(Material.SPECTRAL_ARROW).name("&6Вернуться").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanGlowMemberMenu.Action.RETURN.name());

        new ItemBuilder(Material.AIR).save(itemsSection.createSection("B"));
        itemsSection.set("B.action", ClanGlowMemberMenu.Action.BACK.name());

        new ItemBuilder(Material.AIR).save(itemsSection.createSection("N"));
        itemsSection.set("N.action", ClanGlowMemberMenu.Action.NEXT.name());

        // Page buttons sit outside inventory-items, with an exist and a not-exist variant per
        // direction, each read by its own page getter.
        new ItemBuilder(Material.ARROW).name("&6Вперед").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));

        new ItemBuilder(Material.ARROW).name("&6Назад").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));

        ConfigurationSection colorSection = config.createSection("colors");
        // The colour entries are written by ClanGlobalGlowMenuConfig.setColors; getColors expects
        // each child of this section to hold r, g and b integers.
        ClanGlobalGlowMenuConfig.setColors(colorSection);
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&eВыбор цвета для &6%player_name%");

        // Only an empty section is created here, so getItemMap still has a section to iterate
        // over; unlike onFirstLoad, no default items are added.
        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }

        if (!config.contains("colors")) {
            config.createSection("colors");
        }

        // Each row must hold at least nine symbols separated by single spaces, one per slot; O has
        // no entry among the default inventory-items.
        setIfNotExists("inventory", Arrays.asList(
                "X X X T D H X X X",
                "X O O O O O O O X",
                "X O O O O O O O X",
                "B X X X R X X X N"
        ));

        // Switcher and page items are written only when their key is absent, so items already in
        // the file are left as they are.
        if (!config.contains("glow-switcher.enabled")) {
            new ItemBuilder(Material.LIME_DYE).name("&aВключено").glow(true).setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("glow-switcher.enabled"));
        }

        if (!config.contains("glow-switcher.disabled")) {
            new ItemBuilder(Material.RED_DYE).name("&cВыключено").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("glow-switcher.disabled"));
        }

        setIfNotExists("color-icon-name.base", "&6Выбрать цвет");

        setIfNotExists("color-icon-lore.base", Arrays.asList(""));

        setIfNotExists("color-icon-name.selected", "&6Ваш цвет");

        setIfNotExists("color-icon-lore.selected", Arrays.asList("&eВыбрано"));

        setIfNotExists("player-item.name", "&eИгрок&f: &6%player_name%");

        setIfNotExists("player-item.lore", Arrays.asList(""));

        if (!config.contains("pages.next.exist")) {
            new ItemBuilder(Material.ARROW).name("&6Вперед").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));
        }

        if (!config.contains("pages.next.not-exist")) {
            new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));
        }

        if (!config.contains("pages.previous.exist")) {
            new ItemBuilder(Material.ARROW).name("&6Назад").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));
        }

        if (!config.contains("pages.previous.not-exist")) {
            new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));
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

    public ItemBuilder getSwitcherEnabled() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("glow-switcher.enabled"));
    }

    public ItemBuilder getSwitcherDisabled() {
        return ItemBuilder.fromConfig(config.getConfigurationSection("glow-switcher.disabled"));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    /**
     * Builds one entry per direct child of inventory-items, keyed by its symbol. The result holds
     * only the symbols defined in that section, so a layout symbol with no section has no entry.
     */
    public Map<String, Pair<ClanGlowMemberMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanGlowMemberMenu.Action, ItemBuilder>> itemMap = new HashMap<>();

        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // A missing action falls back to NONE, but a name that matches no constant makes
            // valueOf throw IllegalArgumentException, which aborts the whole map.
            ClanGlowMemberMenu.Action action = ClanGlowMemberMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanGlowMemberMenu.Action.NONE.name()));
            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    /**
     * Maps each slot of a nine-wide inventory to the symbol written there, so the number of rows
     * in the inventory list fixes how many slots are filled.
     */
    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");

        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for (int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);

            // Splitting on one space means a double space yields an empty token. A row with fewer
            // than nine tokens throws ArrayIndexOutOfBoundsException at the inner loop, and tokens
            // past the ninth are ignored.
            String[] items = itemLine.split(" ");

            for (int itemSlot=0;itemSlot<9;itemSlot++) {
                int inventorySlot = 9 * line + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }

    /**
     * Colours come back in the key order of the colors section; a missing r, g or b reads as 0, so
     * an entry with only r set to 255 gives pure red.
     */
    public List<Color> getColors() {
        List<Color> colors = new ArrayList<>();

        for (String colorKey: config.getConfigurationSection("colors").getKeys(false)) {
            int r = config.getInt("colors." + colorKey + ".r");
            int g = config.getInt("colors." + colorKey + ".g");
            int b = config.getInt("colors." + colorKey + ".b");
            // Color.fromRGB throws IllegalArgumentException for any component outside 0 to 255, so
            // one bad entry stops the whole list.
            colors.add(Color.fromRGB(r, g, b));
        }

        return colors;
    }

    public String getColorIconNameBase() {
        return config.getString("color-icon-name.base");
    }

    public List<String> getColorIconLoreBase() {
        return config.getStringList("color-icon-lore.base");
    }

    public String getColorIconNameSelected() {
        return config.getString("color-icon-name.selected");
    }

    public List<String> getColorIconLoreSelected() {
        return config.getStringList("color-icon-lore.selected");
    }

    public String getPlayerHeadName() {
        return config.getString("player-item.name");
    }

    public List<String> getPlayerHeadLore() {
        return config.getStringList("player-item.lore");
    }
}
