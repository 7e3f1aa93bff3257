/*
 * Holds the settings for the clan main menu: a grid of slot letters, the item and click action
 * behind each letter, the menu title and the lines for the clan top. onFirstLoad writes a full set
 * of default items and top lines, while checkDefault refreshes the list of action names and fills
 * in the title, the two sections and the grid when they are missing. The getters turn the stored
 * data into maps: getInventoryItemSlotsMap maps inventory slots to letters and getItemMap maps the
 * same letters to an action and an item, so a caller joins the two maps by letter.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.arial.api.configuration.Config;
import me.arial.api.misc.ColorParser;
import me.arial.clans.menu.ClanMainMenu.Action;
import me.arial.util.ItemBuilder;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanMainMenuConfig extends Config {

    public ClanMainMenuConfig(Plugin plugin) {
        // The name is a "menu" subfolder path joined with the platform separator, handed to Config
        // together with the plugin.
        super(plugin, "menu" + File.separator + "MainMenu");
    }

    @Override
    protected void onFirstLoad() {

        // Each key created under this section is a single letter, and it must match a letter used
        // in the "inventory" grid for the item to be placed anywhere.
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .name(" ")
            .setClickSound(Sound.UI_BUTTON_CLICK)
            .save(itemsSection.createSection("X"));

        // The action is saved inside the item's own section under "action", the same key
        // getItemMap reads back. It is stored by enum name so that Action.valueOf can restore it.
        itemsSection.set("X.action", Action.NONE.name());

        // Lore lines keep & colour codes and %...% placeholders as raw text, and nothing in this
        // class replaces them.
        new ItemBuilder(Material.KNOWLEDGE_BOOK)
            .name("&c🔥 &6Информация")
            .addLore(" &fКлан: &e%clan_name%")
            .addLore(" &fУчастников: &c%current_members_count%/%max_members_count%")
            .addLore(" &fУровень: &d%clan_lvl% &8(&9%clan_exp% XP&8)")
            .addLore(" &fБаланс: &6$%clan_balance%")
            .addLore(" ")
            .addLore(" &fPVP-Режим: &c%ally_damage%")
            .addLore(" &fМакс. символов: &e%rename_name_max_length%")
            .addLore(" &fЛимит казны: &e%clan_balance_limit%")
            .addLore(" &fЛимит хранилища: &e%inventory_size%")
            .setClickSound(Sound.UI_BUTTON_CLICK)
            .save(itemsSection.createSection("I"));

        itemsSection.set("I.action", Action.NONE.name());

        new ItemBuilder(Material.TOTEM_OF_UNDYING)
                .name("&6Список участников")
                .addLore("&fУчастников: &e%current_members_count%/%max_members_count%")
                .addLore(" ")
                .addLore("&fПокажет всех участников")
                .addLore("&fклана и поможет настроить")
                .addLore("&fих права и возможности")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("M"));

        itemsSection.set("M.action", Action.OPEN_MEMBERS_MENU.name());

        new ItemBuilder(Material.LEATHER_CHESTPLATE)
                .name("&cЦвет брони")
                .setLeatherColor(Color.LIME)
                .addLore("&fИгроки вашего клана")
                .addLore("&fбудут изображены")
                .addLore("&fцветной бронёй")
                .addLore("&fвместо обычной")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("C"));

        itemsSection.set("C.action", Action.OPEN_ARMOR_COLOR_MENU.name());

        new ItemBuilder(Material.DIAMOND)
                .name("&6Уровень клана")
                .addLore("&fВаш уровень: &e%clan_lvl% &8(&9%clan_exp% XP&8)")
                .addLore(" ")
                .addLore("&fПрокачивайте клан, чтобы")
                .addLore("&fполучать новые возможности,")
                .addLore("&fповышать лимиты, быть круче")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("L"));

        itemsSection.set("L.action", Action.OPEN_CLAN_LVL_MENU.name());

        new ItemBuilder(Material.NAME_TAG)
                .name("&6Дизайн клана")
                .addLore(" &fДоступные цвета:")
                .addLore("%available_colors%")
                .addLore(" &cНЕ &fдоступные цвета:")
                .addLore("%not_available_colors%")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("N"));

        itemsSection.set("N.action", Action.NONE.name());

        new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE)
                .name("&6Топ кланов")
                .addLore("&fВы на &e%clan_top_place% месте &fв топе")
                .addLore(" ")
                .addLore("&c[⚔] &fТОП по Уровню &cКланов&f:")
                .addLore("%clans_top%")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("T"));

        itemsSection.set("T.action", Action.NONE.name());

        new ItemBuilder(Material.ENDER_CHEST)
                .name("&6Хранилище ресурсов")
                .addLore("&fЛимит хранилища: &e%inventory_size%")
                .addLore(" ")
                .addLore("&fПри помощи хранилища можно")
                .addLore("&fсоздавать общий клановый")
                .addLore("&fсундук для хранения вещей.")
                .setClickSound(Sound.UI_BUTTON_CLICK)
                .save(itemsSection.createSection("S"));

        itemsSection.set("S.action", Action.OPEN_STORAGE.name());

        // Keys are the strings "1" to "10", and getTopLinesMap parses them with Integer.valueOf.
        // Any key added here must be a decimal integer, or reading the map throws
        // NumberFormatException.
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
    }

    @Override
    protected void checkDefault() {
        // This line uses plain set instead of setIfNotExists, so the list is rewritten on every
        // check and follows the current Action constants. It shows users which names getItemMap
        // will accept.
        config.set("info.available-item-click-actions", Arrays.asList(Action.values()).stream().map(Enum::toString).collect(Collectors.toList()));

        setIfNotExists("menu-title", "Клан: %clan_name%");
        // An empty section is still created so that getConfigurationSection in the getters finds a
        // section here instead of returning null.
        if (!config.contains("top-lines")) {
            config.createSection("top-lines");
        }
        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }
        // Each row holds nine space-separated letters, and the five rows cover slots 0 to 44. The
        // letter O appears in the grid, but onFirstLoad defines no item for it, so getItemMap has
        // no entry for O.
        setIfNotExists("inventory", Arrays.asList(
                "X X X X X X X X X",
                "X I M L T O O O X",
                "X C O O O O O O X",
                "X N O O O O O S X",
                "X X X X X X X X X"));
    }

    public String getMenuTitle() {
        return config.getString("menu-title");
    }

    /**
     * A new map is built on every call. A missing "action" falls back to NONE, but a name that is
     * not an Action constant makes valueOf throw IllegalArgumentException.
     */
    public Map<String, Pair<Action, ItemBuilder>> getItemMap() {
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<Action, ItemBuilder>> itemMap = new HashMap<>();
        for (String key : itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            Action action = Action.valueOf(itemsSection.getString(key + ".action", Action.NONE.name()));
            itemMap.put(key, Pair.of(action, item));
        }
        return itemMap;
    }

    /**
     * Every row must split on single spaces into at least nine tokens, otherwise indexing throws
     * ArrayIndexOutOfBoundsException. Tokens after the ninth are ignored.
     */
    public Map<Integer, String> getInventoryItemSlotsMap() {
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();
        for (int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);
            String[] items = itemLine.split(" ");
            for (int itemSlot = 0; itemSlot < 9; itemSlot++) {
                // Rows are laid out nine slots wide. For example, row 1 at column 2 gives 9 * 1 +
                // 2 = 11, which maps to "M" in the default grid.
                int inventorySlot = 9 * line + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }
        return inventoryItemSlotsMap;
    }

    /**
     * Place numbers become Integer keys and each line is passed through ColorParser.parse before
     * it is stored. The result is a HashMap, so callers should look places up by number rather
     * than iterate over them in order.
     */
    public Map<Integer, String> getTopLinesMap() {
        ConfigurationSection topLinesSection = config.getConfigurationSection("top-lines");
        Map<Integer, String> topLinesMap = new HashMap<>();
        for (String topPlace : topLinesSection.getKeys(false)) {
            Integer top = Integer.valueOf(topPlace);
            topLinesMap.put(top, ColorParser.parse(topLinesSection.getString(topPlace)));
        }
        return topLinesMap;
    }
}
