/*
 * Holds the settings of the clan glow colour menu in a Config file under the menu folder. These
 * are a title, a grid of one-letter item keys, and each key's item and ClanGlobalGlowMenu Action.
 * They also include a list of RGB colours, enabled and disabled switcher items, page arrow items,
 * and the name and lore used for colour icons. onFirstLoad writes default items, page arrows and
 * fourteen colours. checkDefault adds only what is missing, guarded by contains or setIfNotExists,
 * so existing values are not overwritten. The getters read these paths back as ItemBuilders,
 * strings, Colors and a slot-to-key map.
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
import me.arial.clans.menu.ClanGlobalGlowMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanGlobalGlowMenuConfig extends Config {

    public ClanGlobalGlowMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "GlowGlobalMenu");
    }

    @Override
    protected void onFirstLoad() {
        // Each item key defined below gets its action written under key.action, which getItemMap
        // reads back next to the item.
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanGlobalGlowMenu.Action.NONE.name());

        // T is saved as an AIR item with a click sound, while B and N below are AIR items with no
        // sound. All three still carry actions in the item map.
        new ItemBuilder(Material.AIR)
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("T"));
        itemsSection.set("T.action", ClanGlobalGlowMenu.Action.TOGGLE_STATE.name());

        new ItemBuilder(Material.PLAYER_HEAD)
                .name("&eНастройка участников")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("S"));
        itemsSection.set("S.action", ClanGlobalGlowMenu.Action.OPEN_PLAYER_SELECTOR.name());

        new ItemBuilder(Material.LEATHER_CHESTPLATE)
                .name("&cСбросить цвет")
                .lore(Arrays.asList("&fУстановить цвет", "&fпо умолчанию"))
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("D"));
        itemsSection.set("D.action", ClanGlobalGlowMenu.Action.DROP_COLOR.name());

        new ItemBuilder(Material.SPECTRAL_ARROW).name("&6Вернуться")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanGlobalGlowMenu.Action.RETURN.name());

        new ItemBuilder(Material.AIR)
                .save(itemsSection.createSection("B"));
        itemsSection.set("B.action", ClanGlobalGlowMenu.Action.BACK.name());

        new ItemBuilder(Material.AIR)
                .save(itemsSection.createSection("N"));
        itemsSection.set("N.action", ClanGlobalGlowMenu.Action.NEXT.name());

        // Page arrows are stored outside inventory-items, so getItemMap never returns them. Each
        // direction has an exist and a not-exist variant, each read by its own getter.
        new ItemBuilder(Material.ARROW).name("&6Вперед")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.next.exist"));

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.next.not-exist"));

        new ItemBuilder(Material.ARROW).name("&6Назад")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.previous.exist"));

        new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(config.createSection("pages.previous.not-exist"));

        ConfigurationSection colorSection = config.createSection("colors");
        // The colours are written through the public static setColors, which can fill any section
        // passed to it with the same fourteen entries.
        setColors(colorSection);
    }

    /**
     * Writes fourteen child sections keyed "0" to "13", each with integer r, g and b values in
     * 0-255. createSection on a key that already exists replaces that child, so calling this on a
     * populated section resets those keys to these values.
     */
    public static void setColors(ConfigurationSection colorSection) {
        ConfigurationSection section0 = colorSection.createSection("0");
        section0.set("r", 255);
        section0.set("g", 0);
        section0.set("b", 0);

        ConfigurationSection section1 = colorSection.createSection("1");
        section1.set("r", 255);
        section1.set("g", 102);
        section1.set("b", 0);

        ConfigurationSection section2 = colorSection.createSection("2");
        section2.set("r", 235);
        section2.set("g", 255);
        section2.set("b", 0);

        ConfigurationSection section3 = colorSection.createSection("3");
        section3.set("r", 153);
        section3.set("g", 255);
        section3.set("b", 0);

        ConfigurationSection section4 = colorSection.createSection("4");
        section4.set("r", 0);
        section4.set("g", 255);
        section4.set("b", 0);

        ConfigurationSection section5 = colorSection.createSection("5");
        section5.set("r", 0);
        section5.set("g", 255);
        section5.set("b", 255);

        ConfigurationSection section6 = colorSection.createSection("6");
        section6.set("r", 0);
        section6.set("g", 153);
        section6.set("b", 255);

        ConfigurationSection section7 = colorSection.createSection("7");
        section7.set("r", 0);
        section7.set("g", 0);
        section7.set("b", 255);

        ConfigurationSection section8 = colorSection.createSection("8");
        section8.set("r", 102);
        section8.set("g", 0);
        section8.set("b", 255);

        ConfigurationSection section9 = colorSection.createSection("9");
        section9.set("r", 204);
        section9.set("g", 0);
        section9.set("b", 255);

        ConfigurationSection section10 = colorSection.createSection("10");
        section10.set("r", 255);
        section10.set("g", 255);
        section10.set("b", 255);

        ConfigurationSection section11 = colorSection.createSection("11");
        section11.set("r", 179);
        section11.set("g", 179);
        section11.set("b", 179);

        ConfigurationSection section12 = colorSection.createSection("12");
        section12.set("r", 77);
        section12.set("g", 77);
        section12.set("b", 77);

        ConfigurationSection section13 = colorSection.createSection("13");
        section13.set("r", 0);
        section13.set("g", 0);
        section13.set("b", 0);
    }

    @Override
    protected void checkDefault() {
        setIfNotExists("menu-title", "&6Выбор цвета брони");

        if (!config.contains("inventory-items"))
            config.createSection("inventory-items");

        // An empty colors section keeps getColors from reading a null section. In that case
        // getColors returns an empty list rather than the defaults.
        if (!config.contains("colors"))
            config.createSection("colors");

        // Four rows give 36 slots. For example, T sits at slot 3, D at 4, S at 5, B at 27, R at 31
        // and N at 35. O marks the fourteen inner slots of rows 1 and 2 (columns 1-7). onFirstLoad
        // defines no item for O, so getItemMap has no entry for it unless one is added.
        setIfNotExists("inventory", Arrays.asList(
                "X X X T D S X X X",
                "X O O O O O O O X",
                "X O O O O O O O X",
                "B X X X R X X X N"
        ));

        // The switcher items are written only here, never in onFirstLoad. Each is created only
        // when its path is absent, so an edited item is left as it is.
        if (!config.contains("glow-switcher.enabled")) {
            new ItemBuilder(Material.LIME_DYE).name("&aВключено")
                    .glow(true)
                    .save(config.createSection("glow-switcher.enabled"));
        }
        if (!config.contains("glow-switcher.disabled")) {
            new ItemBuilder(Material.RED_DYE).name("&cВыключено")
                    .save(config.createSection("glow-switcher.disabled"));
        }

        setIfNotExists("color-icon-name.base", "&6Выбрать цвет");
        // The base lore default is a list holding one empty string, not an empty list.
        setIfNotExists("color-icon-lore.base", Arrays.asList(""));
        setIfNotExists("color-icon-name.selected", "&6Ваш цвет");
        setIfNotExists("color-icon-lore.selected", Arrays.asList("&eВыбрано"));

        // These repeat the page items from onFirstLoad but only for missing paths, so a file
        // lacking them gets the same defaults.
        if (!config.contains("pages.next.exist"))
            new ItemBuilder(Material.ARROW).name("&6Вперед")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.next.exist"));

        if (!config.contains("pages.next.not-exist"))
            new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.next.not-exist"));

        if (!config.contains("pages.previous.exist"))
            new ItemBuilder(Material.ARROW).name("&6Назад")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.previous.exist"));

        if (!config.contains("pages.previous.not-exist"))
            new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ")
                    .setClickSound(Sound.UI_BUTTON_CLICK)
                    .save(config.createSection("pages.previous.not-exist"));
    }

    public ItemBuilder getNextPageExist() {
        // The four page getters and the two switcher getters each read one fixed path, all of
        // which checkDefault creates when missing.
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

    public Map<String, Pair<ClanGlobalGlowMenu.Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");

        Map<String, Pair<ClanGlobalGlowMenu.Action, ItemBuilder>> itemMap = new HashMap<>();
        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            // A key without an action falls back to NONE, and an unknown action name makes valueOf
            // throw IllegalArgumentException.
            ClanGlobalGlowMenu.Action action = ClanGlobalGlowMenu.Action.valueOf(
                    itemsSection.getString(key + ".action", ClanGlobalGlowMenu.Action.NONE.name()));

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
                // Row 3, column 8 gives 3 * 9 + 8 = 35, the N slot of the default layout. A row
                // shorter than nine keys throws ArrayIndexOutOfBoundsException.
                int inventorySlot = line * 9 + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }
        return inventoryItemSlotsMap;
    }

    public List<Color> getColors() {
        List<Color> colors = new ArrayList<>();
        // Colours come back in the section's key order, one per child. getInt yields 0 for a
        // missing r, g or b, and Color.fromRGB throws IllegalArgumentException for a value outside
        // 0-255.
        for (String colorKey : config.getConfigurationSection("colors").getKeys(false)) {
            int r = config.getInt("colors." + colorKey + ".r");
            int g = config.getInt("colors." + colorKey + ".g");
            int b = config.getInt("colors." + colorKey + ".b");

            colors.add(Color.fromRGB(r, g, b));
        }
        return colors;
    }

    /**
     * The base and selected name and lore getters are plain reads whose defaults come from
     * checkDefault.
     */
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
}
