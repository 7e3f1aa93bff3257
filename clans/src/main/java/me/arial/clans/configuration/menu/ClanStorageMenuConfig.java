/*
 * Supplies the clan storage menu with its title, layout grid, lettered frame items, a locked-slot
 * item and a list of banned material name patterns, read from the StorageMenu file under the menu
 * folder. onFirstLoad seeds the X and R items with their actions. checkDefault adds the remaining
 * keys, and recreates block-slot-item or inventory-items only when they are absent.
 * getInventoryItemSlotsMap and getItemMap decode the grid and the lettered items the same way the
 * member menu config does.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;
import me.arial.clans.menu.ClanStorageMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ClanStorageMenuConfig extends Config {

    public ClanStorageMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "StorageMenu");
    }

    @Override
    protected void onFirstLoad(){
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanStorageMenu.Action.NONE.name());

        new ItemBuilder(Material.TIPPED_ARROW).name("&6Вернуться").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanStorageMenu.Action.RETURN.name());
    }

    @Override
    protected void checkDefault(){
        setIfNotExists("menu-title", "Клан: хранилище");

        // block-slot-item is a full item section written through ItemBuilder rather than through
        // setIfNotExists, so this contains check is what keeps an edited item from being replaced.
        if (!config.contains("block-slot-item")){
            new ItemBuilder(Material.RED_DYE).name("&cСлот заблокирован").save(config.createSection("block-slot-item"));
        }

        if (!config.contains("inventory-items")){
            config.createSection("inventory-items");
        }

        setIfNotExists("inventory", Arrays.asList(
                "X X X X R X X X X",
                "X O O O O O O O X",
                "X O O O O O O O X",
                "X O O O O O O O X",
                "X X X X X X X X X"));

        // The default list holds a single entry, the SHULKER_BOX constant name. How entries are
        // matched against materials is left to the caller of getBannedMaterialNamePatterns.
        setIfNotExists("banned-material-name-patterns", Arrays.asList(Material.SHULKER_BOX.name()));

    }

    public String getMenuTitle(){
        return config.getString("menu-title");
    }

    /**
     * Only top-level letter keys become entries. A missing action falls back to NONE, and an
     * unknown action name makes valueOf throw IllegalArgumentException.
     */
    public Map<String, Pair<ClanStorageMenu.Action, ItemBuilder>> getItemMap(){
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanStorageMenu.Action, ItemBuilder>> itemMap = new HashMap<>();

        for (String key: itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            ClanStorageMenu.Action action = ClanStorageMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanStorageMenu.Action.NONE.name()));

            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    /**
     * Slot is 9 * row + column; for example, R in row 0, column 4 lands in slot 4. Each row needs
     * at least nine space-separated tokens, or the inner loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public Map<Integer, String> getInventoryItemSlotsMap(){
        List<String> itemLines = config.getStringList("inventory");
        Map<Integer, String> inventoryItemSlotsMap = new HashMap<>();

        for (int line = 0; line < itemLines.size(); line++) {
            String itemLine = itemLines.get(line);
            String[] items = itemLine.split(" ");

            for (int itemSlot = 0; itemSlot < 9; itemSlot++) {
                int inventorySlot = (9 * line) + itemSlot;
                inventoryItemSlotsMap.put(inventorySlot, items[itemSlot]);
            }
        }

        return inventoryItemSlotsMap;
    }

    /**
     * Builds a new ItemStack from the stored section on every call.
     */
    public ItemStack getBlockSlotItem(){
        return ItemBuilder.fromConfig(config.getConfigurationSection("block-slot-item")).build();
    }

    public Collection<String> getBannedMaterialNamePatterns(){
        return config.getStringList("banned-material-name-patterns");
    }
}
