package me.arial.api.clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;
import java.util.Optional;

import me.arial.clans.configuration.ClanSettingsConfig;

public class ClanSettings {

    /**
     * These are the defaults. Each ClanSettings constructor replaces this static list with the
     * configured color order.
     */
    private static List<String> POSSIBLE_COLORS = Arrays.asList("&7", "&1", "&9", "&3", "&b", "&2", "&a", "&6", "&e", "&5", "&d", "&c", "&4", "RGB");

    /**
     * Returns a copy, so callers cannot modify the shared palette.
     */
    public static List<String> getPossibleColors() {
        return new ArrayList<>(POSSIBLE_COLORS);
    }

    private NavigableMap<Integer, ClanSetting> settings;
    private String lvlUpMessage;

    public ClanSettings(ClanSettingsConfig config) {
        this.settings = config.getSettings();
        this.lvlUpMessage = config.getLvlUpMessage();
        // This static field is shared, so the most recently built ClanSettings decides the palette
        // for every caller.
        ClanSettings.POSSIBLE_COLORS = config.getColorOrder();
    }

    /**
     * Takes the reloaded config, read as the constructor reads it; the clans keep this object.
     */
    public void reload(ClanSettingsConfig config) {
        this.settings = config.getSettings();
        this.lvlUpMessage = config.getLvlUpMessage();
        ClanSettings.POSSIBLE_COLORS = config.getColorOrder();
    }

    /**
     * Picks the highest tier whose key is at most exp. With keys 0, 100 and 500, exp 250 gives
     * tier 100. Exp below the lowest key falls back to the lowest tier.
     */
    public ClanSetting getSetting(int exp) {
        return Optional.ofNullable(settings.floorEntry(exp)).orElse(settings.firstEntry()).getValue();
    }

    public ClanSetting getSetting(Clan clan) {
        return getSetting(clan.getExp());
    }

    /**
     * This uses the same tier lookup as getSetting, so the level always matches the tier it
     * returns.
     */
    public int getClanLvl(Clan clan) {
        return Optional.ofNullable(settings.floorEntry(clan.getExp())).orElse(settings.firstEntry()).getValue().lvl();
    }

    public String getLvlUpMessage() {
        return lvlUpMessage;
    }

    public record ClanSetting(int lvl, int exp, long balanceLimit, int membersCount, int homeCount, int storageSize, int renameNameLength, List<String> availableColors, List<String> message, boolean glowAccess, ClanSettingsConfig.WrappedSound sound, int passPrice) { }
}
