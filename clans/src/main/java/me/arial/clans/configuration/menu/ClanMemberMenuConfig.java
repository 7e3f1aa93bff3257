/*
 * Supplies the clan member menu with its layout, lettered items, page arrows and display texts,
 * all read from the MemberMenu file under the menu folder. onFirstLoad writes a starter set of
 * lettered items and arrow variants. checkDefault fills in texts and the layout grid, and rewrites
 * each arrow section only if its path is missing. The getters read those same paths back:
 * getInventoryItemSlotsMap turns the grid into slot-to-letter pairs, and getItemMap turns each
 * letter into an action and an item. A slot only resolves to an item when its grid letter also
 * exists as a key under inventory-items.
 */
package me.arial.clans.configuration.menu;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.clan.ClanPermission;
import me.arial.api.configuration.Config;
import me.arial.clans.ClansPlugin;
import me.arial.clans.menu.ClanMemberMenu;
import me.arial.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class ClanMemberMenuConfig extends Config {

    public ClanMemberMenuConfig(Plugin plugin) {
        super(plugin, "menu" + File.separator + "MemberMenu");
    }

    @Override
    protected void onFirstLoad(){
        ConfigurationSection itemsSection = config.createSection("inventory-items");

        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("X"));
        itemsSection.set("X.action", ClanMemberMenu.Action.NONE.name());

        new ItemBuilder(Material.SPECTRAL_ARROW).name("&6Вернуться").setClickSound(Sound.UI_BUTTON_CLICK).save(itemsSection.createSection("R"));
        itemsSection.set("R.action", ClanMemberMenu.Action.RETURN.name());

        // N and B are saved as AIR items, but their NEXT and BACK actions are still parsed by
        // getItemMap, so those slots carry an action even with no visible item.
        new ItemBuilder(Material.AIR).save(itemsSection.createSection("N"));
        itemsSection.set("N.action", ClanMemberMenu.Action.NEXT.name());

        new ItemBuilder(Material.AIR).save(itemsSection.createSection("B"));
        itemsSection.set("B.action", ClanMemberMenu.Action.BACK.name());

        // Each page direction has two item variants, exist and not-exist. checkDefault writes
        // these same four paths again, but only when a path is absent.
        new ItemBuilder(Material.ARROW).name("&6Следующая страница").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));
        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));

        new ItemBuilder(Material.ARROW).name("&6Предыдущая страницы").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));
        new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));
    }

    @Override
    protected void checkDefault(){
        // Every enum constant gets a permission-name entry. A constant without a case here falls
        // to default and uses its own constant name as the label, so a constant FOO would be shown
        // as FOO.
        for (ClanPermission permission : ClanPermission.values()){
            switch (permission){
                case DEPOSIT_MONEY:
                    setIfNotExists("permission-name." + permission.name(), "&7Вкладывать деньги");
                    break;
                case USE_INVENTORY:
                    setIfNotExists("permission-name." + permission.name(), "&7Пользоваться хранилищем");
                    break;
                case ADD_HOME_POINT:
                    setIfNotExists("permission-name." + permission.name(), "&7Добавлять сетхом базы");
                    break;
                case CHANGE_CLAN_NAME:
                    setIfNotExists("permission-name." + permission.name(), "&7Менять название клана");
                    break;
                case CHANGE_PREFIX:
                    setIfNotExists("permission-name." + permission.name(), "&7Менять префикс участникам");
                    break;
                case CHECK_BALANCE:
                    setIfNotExists("permission-name." + permission.name(), "&7Просматривать баланс");
                    break;
                case INVITE_MEMBERS:
                    setIfNotExists("permission-name." + permission.name(), "&7Приглашать участников");
                    break;
                case KICK_MEMBERS:
                    setIfNotExists("permission-name." + permission.name(), "&7Кикать участников");
                    break;
                case REMOVE_HOME_POINT:
                    setIfNotExists("permission-name." + permission.name(), "&7Удалять сетхом базы");
                    break;
                case WITHDRAW_MONEY:
                    setIfNotExists("permission-name." + permission.name(), "&7Снимать деньги");
                    break;
                case TOGGLE_PVP_MODE:
                    setIfNotExists("permission-name." + permission.name(), "&7Переключать режим пвп");
                    break;
                case TOGGLE_MEMBER_PERMISSION:
                    setIfNotExists("permission-name." + permission.name(), "&7Менять права участников");
                    break;
                case CLAN_CHAT_MESSAGE:
                    setIfNotExists("permission-name." + permission.name(), "&7Писать в клановый чат");
                    break;
                case CLAN_CHAT_VIEW:
                    setIfNotExists("permission-name." + permission.name(), "&7Видеть клановый чат");
                    break;
                default:
                    setIfNotExists("permission-name." + permission.name(), permission.name());
                    break;
            }
        }

        setIfNotExists("permission-state.yes", "&aДа");
        setIfNotExists("permission-state.no", "&cНет");

        setIfNotExists("permission-state-selected.yes", "&c[&aДа&c]");
        setIfNotExists("permission-state-selected.no", "&a[&cНет&a]");

        // %permission_name%, %permission_state% and %home_name% are stored literally; the getters
        // below return them unreplaced.
        setIfNotExists("permission-line.base", "&7➜ %permission_name%: %permission_state%");
        setIfNotExists("permission-line.selected", "&a➜ &n%permission_name%&f: %permission_state%");

        setIfNotExists("home-line-name", "&7➜ телепорт на дом %home_name%: %permission_state%");
        setIfNotExists("home-line-name-selected", "&a➜ &nтелепорт на дом %home_name%&f: %permission_state%");

        setIfNotExists("member-item.name", "&7[%player_prefix%&7]&f %player_name%");
        setIfNotExists("member-item.lore", Arrays.asList("&f&n                              ", "&fПКМ &7- Листать вниз", "&fЛКМ &7- менять значения", "&fЛКМ+Shift &7- Изменять все права", "&f&n                              "));
        setIfNotExists("member-item.lore-owner", Arrays.asList("&cЛидер клана имеет полный", "&cдоступ!"));

        setIfNotExists("menu-title", "Клан: %clan_name%");

        // Makes sure inventory-items exists even in a file that lacks it. getItemMap calls getKeys
        // on this section directly and would throw NullPointerException if the section were
        // absent.
        if (!config.contains("inventory-items")) {
            config.createSection("inventory-items");
        }
        // The default grid is five rows of nine space-separated tokens, and the row count sets how
        // many slots getInventoryItemSlotsMap produces (five rows give slots 0 to 44). O has no
        // entry under inventory-items, so getItemMap yields no pair for it.
        setIfNotExists("inventory", Arrays.asList(
                "X X X X R X X X X",
                "X O O O O O O O X",
                "B O O O O O O O N",
                "X O O O O O O O X",
                "X X X X X X X X X"));

        // Each arrow variant is checked and written separately. A file missing only one of the
        // four paths gets just that one back, and the others keep their edits.
        if (!config.contains("pages.next.exist")){
            new ItemBuilder(Material.ARROW).name("&6Следующая страница").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.exist"));
        }

        if (!config.contains("pages.next.not-exist")){
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.next.not-exist"));
        }

        if (!config.contains("pages.previous.exist")){
            new ItemBuilder(Material.ARROW).name("&6Предыдущая страницы").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.exist"));
        }

        if (!config.contains("pages.previous.not-exist")){
            new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").setClickSound(Sound.UI_BUTTON_CLICK).save(config.createSection("pages.previous.not-exist"));
        }
    }

    /**
     * Each call builds a fresh ItemBuilder from the section. If the path is absent, fromConfig is
     * passed null.
     */
    public ItemBuilder getNextPageExist(){
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.next.exist"));
    }

    public ItemBuilder getNextPageNotExist(){
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.next.not-exist"));
    }

    public ItemBuilder getPreviousPageExist(){
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.previous.exist"));
    }

    public ItemBuilder getPreviousPageNotExist(){
        return ItemBuilder.fromConfig(config.getConfigurationSection("pages.previous.not-exist"));
    }

    public String getMenuTitle(){
        return config.getString("menu-title");
    }

    /**
     * Keys are read non-recursively, so only the top-level letters become entries (X, R, N and B
     * by default). A missing action falls back to NONE, while an unrecognised action name makes
     * valueOf throw IllegalArgumentException.
     */
    public Map<String, Pair<ClanMemberMenu.Action, ItemBuilder>> getItemMap(){
        ConfigurationSection itemsSection = config.getConfigurationSection("inventory-items");
        Map<String, Pair<ClanMemberMenu.Action, ItemBuilder>> itemMap = new HashMap<>();

        for (String key: itemsSection.getKeys(false)) {
            ItemBuilder item = ItemBuilder.fromConfig(itemsSection.getConfigurationSection(key));
            ClanMemberMenu.Action action = ClanMemberMenu.Action.valueOf(itemsSection.getString(key + ".action", ClanMemberMenu.Action.NONE.name()));

            itemMap.put(key, Pair.of(action, item));
        }

        return itemMap;
    }

    /**
     * Maps each grid token to slot 9 * row + column. For the default third row "B O O O O O O O
     * N", row index 2 gives slot 18 to B and slot 26 to N. Only the first nine tokens of each row
     * are read. A row with fewer than nine tokens throws ArrayIndexOutOfBoundsException, and a
     * double space produces an empty-string token.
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
     * Picks the yes or no text under permission-state. getPermissionStateSelected reads the
     * parallel permission-state-selected keys instead.
     */
    public String getPermissionState(boolean flag){
        return config.getString("permission-state." + (flag ? "yes" : "no"));
    }

    public String getPermissionStateSelected(boolean flag){
        return config.getString("permission-state-selected." + (flag ? "yes" : "no"));
    }

    public String getPermissionLineBase() {
        return config.getString("permission-line.base");
    }

    public String getPermissionLineSelected() {
        return config.getString("permission-line.selected");
    }

    public String homeLineName(){
        return config.getString("home-line-name");
    }

    public String homeLineNameSelected(){
        return config.getString("home-line-name-selected");
    }

    public String getMemberItemName() {
        return config.getString("member-item.name");
    }

    public List<String> getMemberItemLore() {
        return config.getStringList("member-item.lore");
    }

    public List<String> getMemberItemOwnerLore() {
        return config.getStringList("member-item.lore-owner");
    }

    /**
     * Queries isClanChatEnabled from the main clans config on every loop pass. When it is false,
     * CLAN_CHAT_MESSAGE and CLAN_CHAT_VIEW are left out entirely, so callers iterating the map see
     * neither. EnumMap keeps entries in enum declaration order, and a permission with no stored
     * name is mapped to null.
     */
    public EnumMap<ClanPermission, String> getPermissionNames(){
        EnumMap<ClanPermission, String> permissionNames = new EnumMap<>(ClanPermission.class);
        for (ClanPermission permission : ClanPermission.values()){
            if (ClansPlugin.getInstance().getClansConfig().isClanChatEnabled()){
                String permissionName = config.getString("permission-name." + permission.name());
                permissionNames.put(permission, permissionName);
            } else {
                if (permission != ClanPermission.CLAN_CHAT_MESSAGE && permission != ClanPermission.CLAN_CHAT_VIEW){
                    String permissionName = config.getString("permission-name." + permission.name());
                    permissionNames.put(permission, permissionName);
                }
            }
        }

        return permissionNames;
    }
}
