/*
 * Stores the layout, items, clan top lines, page buttons and per-level icons and prices of the
 * clan level menu, kept in the config at menu/LevelMenu. The static defaults are written by
 * onFirstLoad and topped up by checkDefault. The per-level entries depend on the levels in
 * ClanSettingsConfig, so the constructor adds them after the superclass is built and then calls
 * save. The getters read the stored sections back into maps keyed by layout symbol, slot, top
 * place or level number.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.api.misc.ColorParser;
import me.arial.clans.configuration.ClanSettingsConfig;
import me.arial.clans.menu.ClanLevelMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ClanLevelMenuConfig extends Config {
    /**
     * Source of the level list that checkLvlMap turns into lvl-items and pass-price entries.
     */
    private ClanSettingsConfig settingsConfig;

    public ClanLevelMenuConfig(Plugin plugin, ClanSettingsConfig settingsConfig) {
        super(plugin, "menu" + File.separator + "LevelMenu");

        this.settingsConfig = settingsConfig;

        // The field is set only after super returns, so checkLvlMap runs here rather than from a
        // superclass hook, where settingsConfig would still be null.
        checkLvlMap();

        save();
    }

    @Override
    protected void onFirstLoad() {
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanLevelMenu.Action.NONE.name());

        new ItemBuilder(Material.TIPPED_ARROW)
                .name("&6Вернуться")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanLevelMenu.Action.RETURN.name());

        // N and B are stored as AIR items that carry only their NEXT and BACK actions; the visible
        // page buttons are kept separately under pages.
        new ItemBuilder(Material.AIR).save(itemsSection.createSection("N"));
        itemsSection.set("N.action", ClanLevelMenu.Action.NEXT.name());

        new ItemBuilder(Material.AIR).save(itemsSection.createSection("B"));
        itemsSection.set("B.action", ClanLevelMenu.Action.BACK.name());

        new ItemBuilder(Material.WRITABLE_BOOK)
                .name("&6Как качать уровень?")
                .addLore("&fУбивай противников",
                        "&fУбивай мобов",
                        "&fДобывай ресурсы,",
                        "&fСтавь блоки,",
                        "&fВкладывай ресурсы")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("I"));
        itemsSection.set("I.action", ClanLevelMenu.Action.NONE.name());

        new ItemBuilder(Material.CHEST)
                .name("&6Вложить ресурсы")
                .addLore("&fЧтобы качать уровень",
                        "&fЭффективнее и быстрее",
                        "&fрекомендуем вкладывать",
                        "&fв его развитие ресурсы,",
                        "&fСделать это можно в",
                        "&fэтом меню.")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanLevelMenu.Action.OPEN_INVEST_ITEMS_MENU.name());

        // The %clans_top% lore is left as placeholder text; the place lines under top-lines are
        // what getTopLinesMap returns.
        new ItemBuilder(Material.BEACON)
                .name("&7[&6Топ кланов&7]")
                .addLore("%clans_top%")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("T"));
        itemsSection.set("T.action", ClanLevelMenu.Action.NONE.name());

        // Places are stored as the string keys "1" to "10" because getTopLinesMap parses each key
        // with Integer.valueOf.
        ConfigurationSection topLinesSection = config.createSection("top-lines");
        topLinesSection.set("1", "&a① [%clan_name%&a]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("2", "&e② [%clan_name%&e]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("3", "&6③ [%clan_name%&6]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("4", "&c④ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("5", "&c⑤ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("6", "&c⑥ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("7", "&c⑦ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("8", "&c⑧ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("9", "&c⑨ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");
        topLinesSection.set("10", "&c⑩ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP");

        // Each page direction has an exist and a not-exist item, both read back by the four page
        // getters.
        new ItemBuilder(Material.ARROW)
                .name("&6Следующая страница")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.next.exist"));

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.next.not-exist"));

        new ItemBuilder(Material.ARROW)
                .name("&6Предыдущая страница")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.previous.exist"));

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.previous.not-exist"));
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

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "Клан: %clan_name%");

        // Only an empty section is created when top-lines is missing, so an existing config
        // without it gets no place lines.
        if(!config.contains("top-lines")) {
            config.createSection("top-lines");
        }

        if(!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }

        // The layout uses O cells, which have no entry among the default inventory-items. Its five
        // rows fill slots 0 to 44.
        setIfNotExists("inventory", Arrays.asList(
                "X X R X I D T X X",
                "X O O O O O O O X",
                "B O O O O O O O N",
                "X O O O O O O O X",
                "X X X X X X X X X"
        ));

        // Each page item is written only when absent, so a config lacking the pages keys still
        // gets all four buttons without overwriting edited ones.
        if(!config.contains("pages.next.exist")) {
            new ItemBuilder(Material.ARROW)
                    .name("&6Следующая страница")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.next.exist"));
        }
        if(!config.contains("pages.next.not-exist")) {
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                    .name(" ")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.next.not-exist"));
        }

        if(!config.contains("pages.previous.exist")) {
            new ItemBuilder(Material.ARROW)
                    .name("&6Предыдущая страница")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.previous.exist"));
        }
        if(!config.contains("pages.previous.not-exist")) {
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                    .name(" ")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.previous.not-exist"));
        }
    }

    private void checkLvlMap() {
        // One passed icon, one not-passed icon and one pass price are kept per level, keyed by
        // setting.lvl(). A level already present keeps its stored values, so edits survive
        // reloads, while new levels from the settings are added.
        settingsConfig.getSettings().values().forEach(setting -> {

            if(!config.contains("lvl-items." + setting.lvl() + ".passed")) {
                new ItemBuilder(Material.CHEST_MINECART)
                        .name("§2[%level%] §aУровень")
                        .addLore("§a§nУровень пройден!", " ")
                        .addLore(setting.message().toArray(new String[0]))
                        .save(config.createSection("lvl-items." + setting.lvl() + ".passed"));
            }

            if(!config.contains("lvl-items." + setting.lvl() + ".not-passed")) {
                // The not-passed lore holds the placeholders %clan_exp%, %level_exp% and
                // %pass_price% alongside the level's own message lines, so the text is filled in
                // wherever the icon is shown.
                new ItemBuilder(Material.FURNACE_MINECART)
                        .name("§c[%level%] §6Уровень")
                        .addLore("§c§nУровень не пройден!", " ")
                        .addLore("§6\u3004 §fТребуется: §9%clan_exp%/%level_exp% Опыта", " ")
                        .addLore(setting.message().toArray(new String[0]))
                        .addLore(" ", "§f§n                    ", "§6\uD83D\uDD25 Пройти быстрее:", "  §fЦена §a%pass_price% TK")
                        .save(config.createSection("lvl-items." + setting.lvl() + ".not-passed"));
            }

            // The price from the settings is only a starting value; once written, the config value
            // is kept even if the setting changes.
            setIfNotExists("pass-price." + setting.lvl(), setting.passPrice());
        });
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    public Map<String, Pair<ClanLevelMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanLevelMenu.Action, ItemBuilder>> itemMap = new HashMap<>();
        for(String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // An entry without an action falls back to NONE; an unknown name makes valueOf throw
            // IllegalArgumentException.
            ClanLevelMenu.Action action = ClanLevelMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanLevelMenu.Action.NONE.name()));

            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for(int line = 0;line < itemLines.size();line++) {
            String itemLine = itemLines.get(line);
            // Each row needs at least nine space-separated tokens, and extra tokens are ignored.
            // For example, row 2 "B O O O O O O O N" gives B slot 18 and N slot 26.
            String[] items = itemLine.split(" ");
            for(int itemSlot = 0;itemSlot < 9;itemSlot++) {
                int inventorySlot = 9*line + itemSlot;

                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }

    public Map<Integer, String> getTopLinesMap() {
        ConfigurationSection topLinesSection = config.getConfigurationSection("top-lines");
        Map<Integer, String> topLinesMap = new HashMap<>();

        for(String topPlace : topLinesSection.getKeys(false)) {
            // Every key under top-lines must be an integer, or Integer.valueOf throws
            // NumberFormatException.
            Integer top = Integer.valueOf(topPlace);

            topLinesMap.put(top, ColorParser.parse(topLinesSection.getString(topPlace)));
        }

        return topLinesMap;
    }

    public Map<Integer, Integer> getLevelPassPrices() {
        Map<Integer, Integer> levelPassPrices = new HashMap<>();

        config.getConfigurationSection("pass-price").getKeys(false).forEach(key -> {
            // getInt returns 0 for a value that is not a number, so a malformed price reads as
            // free.
            int price = config.getInt("pass-price." + key);
            levelPassPrices.put(Integer.valueOf(key), price);
        });

        return levelPassPrices;
    }

    public Map<Integer, ItemStack> getPassedLevelIcons() {
        Map<Integer, ItemStack> levelIcons = new HashMap<>();

        // Level keys come from the lvl-items section. The icon text is built as stored, with
        // placeholders such as %level% left in place.
        config.getConfigurationSection("lvl-items").getKeys(false).forEach(key -> {
            ItemStack icon = ItemBuilder.fromConfigParseColor(config.getConfigurationSection("lvl-items." + key + ".passed"), false)
                    .build();
            levelIcons.put(Integer.valueOf(key), icon);
        });

        return levelIcons;
    }

    public Map<Integer, ItemStack> getNotPassedLevelIcons() {
        Map<Integer, ItemStack> levelIcons = new HashMap<>();

        config.getConfigurationSection("lvl-items").getKeys(false).forEach(key -> {
            // Reads the same level keys as getPassedLevelIcons but takes the not-passed section,
            // so both maps share one key set.
            ItemStack icon = ItemBuilder.fromConfigParseColor(config.getConfigurationSection("lvl-items." + key + ".not-passed"), false)
                    .build();
            levelIcons.put(Integer.valueOf(key), icon);
        });

        return levelIcons;
    }
}
