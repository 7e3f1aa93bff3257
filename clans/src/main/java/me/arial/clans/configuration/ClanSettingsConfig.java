/*
 * Defines the clan levels and related settings in a YAML config and reads them back into typed
 * objects. onFirstLoad writes nineteen numbered level blocks under "settings", and checkDefault
 * fills in the color order, the level-up sound and the level-up message whenever those paths are
 * missing. getSettings turns every level block into a ClanSettings.ClanSetting and returns them in
 * a map ordered by experience threshold. Each of those settings gets its own WrappedSound built by
 * getSound, so every level carries the same sound, volume and pitch.
 */
package me.arial.clans.configuration;

import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import me.arial.api.clan.ClanSettings;
import me.arial.api.configuration.Config;
import me.arial.api.misc.ColorParser;

import org.apache.commons.lang3.EnumUtils;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/**
 * Config subclass whose config field is read and written through Bukkit's ConfigurationSection
 * API; the two protected hooks only write defaults, and the public getters only read.
 */
public class ClanSettingsConfig extends Config {

    /**
     * Hands the plugin and the name "ClanSettings" to the Config base along with a false flag,
     * whose meaning is defined there.
     */
    public ClanSettingsConfig(Plugin plugin) {
        super(plugin, "ClanSettings", false);
    }

    @Override
    protected void onFirstLoad() {
        // Dotted paths such as "1.exp" create one nested subsection per level, so the direct
        // children of "settings" are the level numbers "1" to "19" as strings; getSettings depends
        // on that layout.
        ConfigurationSection settingsSection = config.createSection("settings");
        // Level 1 needs 0 exp, so it is the lowest key in the map that getSettings builds, and a
        // floor lookup for any non-negative exp lands at level 1 or higher.
        settingsSection.set("1.exp", 0);
        settingsSection.set("1.balance-limit", 100000);
        settingsSection.set("1.members-count", 3);
        settingsSection.set("1.homes-count", 1);
        settingsSection.set("1.storage-size", 2);
        settingsSection.set("1.rename-name-length", 0);
        // Level 1 starts with an empty color list; from here on each level's list equals or
        // extends the one before it.
        settingsSection.set("1.available-colors", Arrays.asList());
        // Message lines are display text that already contains § color codes and is stored as
        // written; getSettings passes it on unchanged.
        settingsSection.set("1.message", Arrays.asList("§6Стартовый уровень", " §e- §fКазна клана: §e$100.000",
                " §e- §fМаксимум участников: §e2"));
        // Only levels 1 to 3 write glow as false; levels 4 to 19 leave it out, so the default of
        // true in getSettings applies to them.
        settingsSection.set("1.glow", false);
        // pass-price is 0 here, the same value getSettings uses when the key is missing.
        settingsSection.set("1.pass-price", 0);

        // Exp thresholds rise strictly from level to level, from 0 up to 1,500,000 at level 19;
        // getSettings keys its map by this value, so two levels with the same exp would collapse
        // into one entry.
        settingsSection.set("2.exp", 1500);
        settingsSection.set("2.balance-limit", 250000);
        settingsSection.set("2.members-count", 5);
        settingsSection.set("2.homes-count", 1);
        settingsSection.set("2.storage-size", 2);
        settingsSection.set("2.rename-name-length", 0);
        // Each level's available-colors list is a prefix of the color-order default in
        // checkDefault; level 2 takes only the first entry, "&7".
        settingsSection.set("2.available-colors", Arrays.asList("&7"));
        settingsSection.set("2.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$250,000",
                " §e+ §fНовый цветовой код: §7Цвет (&7)", " §e+ §fМаксимум участников: §e4"));
        settingsSection.set("2.glow", false);
        settingsSection.set("2.pass-price", 2190);

        settingsSection.set("3.exp", 4000);
        settingsSection.set("3.balance-limit", 500000);
        settingsSection.set("3.members-count", 5);
        settingsSection.set("3.homes-count", 2);
        settingsSection.set("3.storage-size", 3);
        settingsSection.set("3.rename-name-length", 0);
        settingsSection.set("3.available-colors", Arrays.asList("&7"));
        settingsSection.set("3.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$500,000",
                " §e+ §fОдна точка §9базы", " §e+ §6х1 §fслот в §6хранилище", " §e+ §fМаксимум участников: §e5"));
        settingsSection.set("3.glow", false);
        settingsSection.set("3.pass-price", 2790);

        settingsSection.set("4.exp", 7500);
        settingsSection.set("4.balance-limit", 1000000);
        settingsSection.set("4.members-count", 6);
        settingsSection.set("4.homes-count", 2);
        settingsSection.set("4.storage-size", 3);
        settingsSection.set("4.rename-name-length", 0);
        settingsSection.set("4.available-colors", Arrays.asList("&7", "&1"));
        settingsSection.set("4.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$500,000",
                " §e+ §fНовый цветовой код: §1Цвет (&1)", " §e+ §fМаксимум участников: §e6"));
        settingsSection.set("4.pass-price", 3590);

        settingsSection.set("5.exp", 12500);
        settingsSection.set("5.balance-limit", 2500000);
        settingsSection.set("5.members-count", 7);
        settingsSection.set("5.homes-count", 2);
        settingsSection.set("5.storage-size", 4);
        settingsSection.set("5.rename-name-length", 0);
        settingsSection.set("5.available-colors", Arrays.asList("&7", "&1", "&9"));
        settingsSection.set("5.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$2,500,000",
                " §e+ §fНовый цветовой код: §9Цвет (&9)", " §e+ §fЕще §6х1 §fслот в §6хранилище",
                " §e+ §fМаксимум участников: §e7"));
        settingsSection.set("5.pass-price", 3990);

        settingsSection.set("6.exp", 25000);
        settingsSection.set("6.balance-limit", 5000000);
        settingsSection.set("6.members-count", 8);
        settingsSection.set("6.homes-count", 2);
        settingsSection.set("6.storage-size", 4);
        settingsSection.set("6.rename-name-length", 5);
        settingsSection.set("6.available-colors", Arrays.asList("&7", "&1", "&9", "&3"));
        settingsSection.set("6.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$5,000,000",
                " §e+ §fНовый цветовой код: §3Цвет (&3)", " §e+ §fМакс. §a5 §fзнаков в названии",
                " §e+ §fМаксимум участников: §e8"));
        settingsSection.set("6.pass-price", 5390);

        settingsSection.set("7.exp", 40000);
        settingsSection.set("7.balance-limit", 7500000);
        settingsSection.set("7.members-count", 9);
        settingsSection.set("7.homes-count", 2);
        settingsSection.set("7.storage-size", 5);
        settingsSection.set("7.rename-name-length", 5);
        // Level 7 repeats level 6's four colors; a level can raise other limits without adding a
        // color.
        settingsSection.set("7.available-colors", Arrays.asList("&7", "&1", "&9", "&3"));
        settingsSection.set("7.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$7,500,000",
                " §e+ §fЕще §6х1 §fслот в §6хранилище", " §e+ §fМаксимум участников: §e9"));
        settingsSection.set("7.pass-price", 5390);

        settingsSection.set("8.exp", 60000);
        settingsSection.set("8.balance-limit", 10000000);
        settingsSection.set("8.members-count", 10);
        settingsSection.set("8.homes-count", 2);
        settingsSection.set("8.storage-size", 5);
        settingsSection.set("8.rename-name-length", 5);
        settingsSection.set("8.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b"));
        settingsSection.set("8.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$10,000,000",
                " §e+ §fНовый цветовой код: §bЦвет (&b)", " §e+ §fМаксимум участников: §e10"));
        settingsSection.set("8.pass-price", 7590);

        settingsSection.set("9.exp", 85000);
        settingsSection.set("9.balance-limit", 20000000);
        settingsSection.set("9.members-count", 15);
        settingsSection.set("9.homes-count", 2);
        settingsSection.set("9.storage-size", 6);
        settingsSection.set("9.rename-name-length", 5);
        settingsSection.set("9.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2"));
        settingsSection.set("9.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$20,000,000",
                " §e+ §fНовый цветовой код: §2Цвет (&2)", " §e+ §fЕще §6х1 §fслот в §6хранилище",
                " §e+ §fМаксимум участников: §e15"));
        settingsSection.set("9.pass-price", 7990);

        settingsSection.set("10.exp", 115000);
        settingsSection.set("10.balance-limit", 30000000);
        settingsSection.set("10.members-count", 20);
        settingsSection.set("10.homes-count", 2);
        settingsSection.set("10.storage-size", 9);
        settingsSection.set("10.rename-name-length", 5);
        settingsSection.set("10.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a"));
        settingsSection.set("10.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$30,000,000",
                " §e+ §fНовый цветовой код: §aЦвет (&a)", " §e+ §fЕще §6х3 §fслот в §6хранилище",
                " §e+ §fМаксимум участников: §e20"));
        settingsSection.set("10.pass-price", 8690);

        settingsSection.set("11.exp", 150000);
        settingsSection.set("11.balance-limit", 40000000);
        settingsSection.set("11.members-count", 25);
        settingsSection.set("11.homes-count", 2);
        settingsSection.set("11.storage-size", 9);
        settingsSection.set("11.rename-name-length", 6);
        settingsSection.set("11.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6"));
        settingsSection.set("11.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$40,000,000",
                " §e+ §fНовый цветовой код: §6Цвет (&6)", " §e+ §fМакс. §a6 §fзнаков в названии",
                " §e+ §fМаксимум участников: §e25"));
        settingsSection.set("11.pass-price", 9900);

        settingsSection.set("12.exp", 190000);
        settingsSection.set("12.balance-limit", 50000000);
        settingsSection.set("12.members-count", 30);
        settingsSection.set("12.homes-count", 3);
        settingsSection.set("12.storage-size", 11);
        settingsSection.set("12.rename-name-length", 6);
        settingsSection.set("12.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6"));
        settingsSection.set("12.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$50,000,000",
                " §e+ §fЕще одна точка §9базы", " §e+ §fЕще §6х2 §fслот в §6хранилище",
                " §e+ §fМаксимум участников: §e30"));
        settingsSection.set("12.pass-price", 12900);

        settingsSection.set("13.exp", 240000);
        settingsSection.set("13.balance-limit", 75000000);
        settingsSection.set("13.members-count", 35);
        settingsSection.set("13.homes-count", 3);
        settingsSection.set("13.storage-size", 13);
        settingsSection.set("13.rename-name-length", 7);
        settingsSection.set("13.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e"));
        settingsSection.set("13.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$75,000,000",
                " §e+ §fНовый цветовой код: §eЦвет (&e)", " §e+ §fЕще §6х2 §fслот в §6хранилище",
                " §e+ §fМакс. §a7 §fзнаков в названии", " §e+ §fМаксимум участников: §e35"));
        settingsSection.set("13.pass-price", 14900);

        settingsSection.set("14.exp", 375000);
        // 100,000,000 still fits in an int, so up to level 18 the value is written as an int and
        // later read back through getLong.
        settingsSection.set("14.balance-limit", 100000000);
        settingsSection.set("14.members-count", 40);
        settingsSection.set("14.homes-count", 3);
        settingsSection.set("14.storage-size", 13);
        settingsSection.set("14.rename-name-length", 8);
        settingsSection.set("14.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e"));
        settingsSection.set("14.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$100,000,000",
                " §e+ §fМакс. §a8 §fзнаков в названии", " §e+ §fМаксимум участников: §e40"));
        settingsSection.set("14.pass-price", 16900);

        settingsSection.set("15.exp", 450000);
        settingsSection.set("15.balance-limit", 250000000);
        settingsSection.set("15.members-count", 45);
        settingsSection.set("15.homes-count", 3);
        settingsSection.set("15.storage-size", 13);
        settingsSection.set("15.rename-name-length", 8);
        settingsSection.set("15.available-colors",
                Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e", "&5"));
        settingsSection.set("15.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$250,000,000",
                " §e+ §fНовый цветовой код: §5Цвет (&5)", " §e+ §fМаксимум участников: §e45"));
        settingsSection.set("15.pass-price", 18900);

        settingsSection.set("16.exp", 600000);
        settingsSection.set("16.balance-limit", 500000000);
        settingsSection.set("16.members-count", 50);
        settingsSection.set("16.homes-count", 3);
        settingsSection.set("16.storage-size", 13);
        settingsSection.set("16.rename-name-length", 9);
        settingsSection.set("16.available-colors",
                Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e", "&5", "&d"));
        settingsSection.set("16.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$500,000,000",
                " §e+ §fНовый цветовой код: §dЦвет (&d)", " §e+ §fМакс. §a9 §fзнаков в названии",
                " §e+ §fМаксимум участников: §e50"));
        settingsSection.set("16.pass-price", 21990);

        settingsSection.set("17.exp", 850000);
        settingsSection.set("17.balance-limit", 750000000);
        // members-count stops rising at 50 from level 16 onward.
        settingsSection.set("17.members-count", 50);
        settingsSection.set("17.homes-count", 3);
        settingsSection.set("17.storage-size", 13);
        settingsSection.set("17.rename-name-length", 9);
        settingsSection.set("17.available-colors",
                Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e", "&5", "&d", "&c"));
        settingsSection.set("17.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$750,000,000",
                " §e+ §fНовый цветовой код: §cЦвет (&c)", " §e+ §fМакс. §a10 §fзнаков в названии"));
        settingsSection.set("17.pass-price", 24990);

        settingsSection.set("18.exp", 1000000);
        settingsSection.set("18.balance-limit", 1000000000);
        settingsSection.set("18.members-count", 50);
        settingsSection.set("18.homes-count", 3);
        settingsSection.set("18.storage-size", 16);
        settingsSection.set("18.rename-name-length", 11);
        settingsSection.set("18.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e",
                "&5", "&d", "&c", "&4"));
        settingsSection.set("18.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$1,000,000,000",
                " §e+ §fНовый цветовой код: §cЦвет (&4)", " §e+ §fЕще §6х3 §fслот в §6хранилище",
                " §e+ §fМакс. §a11 §fзнаков в названии"));
        settingsSection.set("18.pass-price", 27990);

        settingsSection.set("19.exp", 1500000);
        // 3,500,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it needs the long literal;
        // getSettings reads it with getLong into a long balanceLimit.
        settingsSection.set("19.balance-limit", 3500000000L);
        settingsSection.set("19.members-count", 50);
        settingsSection.set("19.homes-count", 3);
        settingsSection.set("19.storage-size", 21);
        settingsSection.set("19.rename-name-length", 12);
        // "RGB" is a plain token and not an & code; it also ends the color-order list, so level 19
        // holds the entire ordering.
        settingsSection.set("19.available-colors", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e",
                "&5", "&d", "&c", "&4", "RGB"));
        settingsSection.set("19.message", Arrays.asList("§6⛁ Награда:", " §e+ §fУвеличение казны: §e$3,500,000,000",
                " §e+ §fДоступны любые §cR§6G§eB §fцвета", " §e+ §fЕще одна точка §9базы",
                " §e+ §fЕще §6х5 §fслот в §6хранилище", " §e+ §fМакс. §a12 §fзнаков в названии"));
        settingsSection.set("19.pass-price", 29970);
    }

    /**
     * Each path is handed to setIfNotExists with a fallback value; these are the keys that
     * getColorOrder, getSound and getLvlUpMessage read.
     */
    @Override
    protected void checkDefault() {
        setIfNotExists("settings", "");
        // The same fourteen entries in the same order as the cumulative per-level color lists
        // written in onFirstLoad.
        setIfNotExists("color-order", Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e", "&5", "&d",
                "&c", "&4", "RGB"));
        // The sound is stored as the enum constant's name so that getSound can turn it back into a
        // Sound with valueOf.
        setIfNotExists("sound.name", Sound.ENTITY_EXPERIENCE_ORB_PICKUP.name());
        // Volume and pitch are written as floats; getSound reads them with getDouble and narrows
        // them back to float.
        setIfNotExists("sound.volume", 1.0F);
        setIfNotExists("sound.pitch", 1.0F);
        setIfNotExists("lvl-up-message", "§eУровень клана был повышен");
    }

    /**
     * Iterates the direct level keys of "settings" and builds one ClanSetting each, keyed by its
     * exp threshold in a TreeMap. That lets a caller find the highest level reached with
     * floorEntry: using the defaults, floorEntry(1600) returns the entry at key 1500, which is
     * level 2.
     */
    public NavigableMap<Integer, ClanSettings.ClanSetting> getSettings() {
        ConfigurationSection settingsSection = config.getConfigurationSection("settings");
        NavigableMap<Integer, ClanSettings.ClanSetting> settings = new TreeMap<>();
        // getKeys(false) returns only the immediate children, meaning the level numbers, and not
        // paths such as "1.exp".
        for (String lvl : settingsSection.getKeys(false)) {
            // Bukkit returns 0 for missing numeric paths and an empty list for missing string-list
            // paths, so a level block with absent fields still yields a setting with zero or empty
            // values.
            int exp = settingsSection.getInt(lvl + ".exp");
            long balanceLimit = settingsSection.getLong(lvl + ".balance-limit");
            int membersCount = settingsSection.getInt(lvl + ".members-count");
            int homesCount = settingsSection.getInt(lvl + ".homes-count");
            int storageSize = settingsSection.getInt(lvl + ".storage-size");
            int renameNameLength = settingsSection.getInt(lvl + ".rename-name-length");
            List<String> availableColors = settingsSection.getStringList(lvl + ".available-colors");
            List<String> message = settingsSection.getStringList(lvl + ".message");
            // Uses true as the fallback, so any level without a glow key gets glow access; with
            // the defaults, that is every level from 4 up.
            boolean glowAccess = settingsSection.getBoolean(lvl + ".glow", true);
            int passPrice = settingsSection.getInt(lvl + ".pass-price", 0);
            // Integer.valueOf parses the section key, so a non-numeric key under "settings" throws
            // NumberFormatException and getSettings returns no map. getSound is called again for
            // every level, which creates a new wrapper each time from the same config values.
            ClanSettings.ClanSetting setting = new ClanSettings.ClanSetting(Integer.valueOf(lvl), exp, balanceLimit,
                    membersCount, homesCount, storageSize, renameNameLength, availableColors, message, glowAccess,
                    getSound(), passPrice);
            // The map is keyed by exp rather than by level number, so iterating it goes from the
            // lowest threshold up, and a second level with the same exp replaces the first.
            settings.put(exp, setting);
        }

        return settings;
    }

    /**
     * Returns the configured ordering of color codes and the "RGB" token exactly as stored, with
     * no color parsing applied.
     */
    public List<String> getColorOrder() {
        return config.getStringList("color-order");
    }

    /**
     * Resolves the stored name to a Sound only when EnumUtils.isValidEnum confirms it matches a
     * constant. A missing name or a misspelled one such as "ENTITY_EXPERIENCE_ORB" leaves sound
     * null instead of throwing, and a wrapper is still returned.
     */
    public WrappedSound getSound() {
        String soundName = config.getString("sound.name");
        Sound sound = null;
        if (EnumUtils.isValidEnum(Sound.class, soundName)) {
            sound = Sound.valueOf(soundName);
        }
        // getDouble yields 0 for a missing path, so a missing volume or pitch becomes 0.0F.
        float volume = (float) config.getDouble("sound.volume");
        float pitch = (float) config.getDouble("sound.pitch");
        return new WrappedSound(sound, volume, pitch);
    }

    /**
     * Passes the stored text through ColorParser.parse before returning it; the default message
     * already uses § codes.
     */
    public String getLvlUpMessage() {
        return ColorParser.parse(config.getString("lvl-up-message"));
    }

    /**
     * Carries the resolved sound, which can be null when the configured name did not match,
     * together with its volume and pitch.
     */
    public record WrappedSound(Sound sound, float volume, float pitch) {
    }
}
