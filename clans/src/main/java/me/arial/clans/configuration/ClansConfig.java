/*
 * Holds the plugin's settings on top of the inherited config object: defaults for the create
 * price, name length bounds, menu click sound, default glow color and feature switches, plus typed
 * getters over those keys. Each getter reads the config at the moment it is called, so it sees
 * whatever the inherited config holds then. reload first runs the inherited reload. Then, if the
 * glow switch is off, it walks every stored clan on the JdbiExecutor through the clan manager
 * taken from the supplier. So the supplier must return a built manager by the time reload is first
 * called.
 */
package me.arial.clans.configuration;

import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanPermission;
import me.arial.api.configuration.Config;
import me.arial.clans.database.ClansDao;

import org.apache.commons.lang3.EnumUtils;
import org.bukkit.Color;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;
import org.jdbi.v3.core.async.JdbiExecutor;

/**
 * Plugin settings and feature switches. On reload it can also update clans stored in the database.
 */
public class ClansConfig extends Config {
    /**
     * Used only by reload for the database pass; the constructor just stores it.
     */
    private JdbiExecutor executor;
    private Supplier<ClanManager> clanManager;

    /**
     * clanManager is a supplier because the manager is built after this config; it is read on
     * reload, not now.
     */
    public ClansConfig(Plugin plugin, JdbiExecutor jdbiExecutor, Supplier<ClanManager> clanManager) {
        super(plugin, "ClansConfig");
        this.executor = jdbiExecutor;
        this.clanManager = clanManager;
    }

    @Override
    protected void onFirstLoad() {}

    @Override
    protected void checkDefault() {
        // Each default is written only for a key that setIfNotExists finds absent.
        setIfNotExists("create.price", 10000);
        setIfNotExists("create.min-name-length", 3);
        setIfNotExists("create.max-name-length", 13);
        // Stored as the enum constant's name string, which getMenuItemClickSound turns back into a
        // Sound.
        setIfNotExists("menu-item.click-sound", Sound.UI_BUTTON_CLICK.name());

        // 255,255,255 is white. Color.fromRGB rejects any component outside 0..255.
        setIfNotExists("clan.default-glow-color.r", 255);
        setIfNotExists("clan.default-glow-color.g", 255);
        setIfNotExists("clan.default-glow-color.b", 255);

        // Chat and locate start disabled; every other feature starts enabled.
        setIfNotExists("features.clan-chat", false);
        setIfNotExists("features.clan-locate", false);
        setIfNotExists("features.clan-storage", true);
        setIfNotExists("features.clan-create", true);
        setIfNotExists("features.clan-disband", true);
        setIfNotExists("features.clan-invest", true);
        setIfNotExists("features.clan-withdraw", true);
        setIfNotExists("features.clan-invite", true);
        setIfNotExists("features.clan-leave", true);
        setIfNotExists("features.clan-kick", true);
        setIfNotExists("features.clan-glow", true);
        setIfNotExists("features.clan-pvp", true);
        setIfNotExists("features.clan-rename", true);
        setIfNotExists("features.clan-prefix", true);
        setIfNotExists("features.clan-sethome", true);
        setIfNotExists("features.clan-home", true);
        setIfNotExists("features.clan-delhome", true);
        setIfNotExists("features.clan-top", true);

        // These three switches gate the block place, block break and entity kill exp sources and
        // are read by the matching getters below.
        setIfNotExists("features.place-block-exp", true);
        setIfNotExists("features.break-block-exp", true);
        setIfNotExists("features.kill-entity-exp", true);

        setIfNotExists("auto-reload", true);
    }

    @Override
    public void reload() {
        // The inherited reload runs first, so the glow check below reads whatever that reload
        // leaves in the config.
        super.reload();

        // With glow disabled, every clan in the database is fetched, which also caches it, and its
        // glow is switched off. This runs on the executor, joins once per clan, and nobody waits
        // for the result.
        if (!isClanGlowEnabled()) executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            for (String clanName : dao.getAllClanNames()) {
                // getClanOwnerByName turns each stored name into its owner id, the key getClan
                // looks up and caches by. If getClan yields null for an id, setGlow throws here
                // and the pass ends for the clans that follow.
                clanManager.get().getClan(dao.getClanOwnerByName(clanName)).toCompletableFuture().join().setGlow(false);
            }
            // This value only completes the stage; nothing reads it.
            return true;
        });
    }

    public boolean isLocateEnabled() {
        // Like every feature getter here, a missing key reads as false through getBoolean's
        // default, so a deleted switch disables its feature.
        return config.getBoolean("features.clan-locate");
    }

    public boolean isAutoReloadEnabled() {
        return config.getBoolean("auto-reload");
    }

    public boolean isPlaceBlockExpEnabled() {
        return config.getBoolean("features.place-block-exp");
    }

    public boolean isBreakBlockExpEnabled() {
        return config.getBoolean("features.break-block-exp");
    }

    public boolean isKillEntityExpEnabled() {
        return config.getBoolean("features.kill-entity-exp");
    }

    public boolean isClanChatEnabled() {
        return config.getBoolean("features.clan-chat");
    }

    public boolean isClanStorageEnabled() {
        return config.getBoolean("features.clan-storage");
    }

    public boolean isClanCreateEnabled() {
        return config.getBoolean("features.clan-create");
    }

    public boolean isClanDisbandEnabled() {
        return config.getBoolean("features.clan-disband");
    }

    public boolean isClanInvestEnabled() {
        return config.getBoolean("features.clan-invest");
    }

    public boolean isClanWithdrawEnabled() {
        return config.getBoolean("features.clan-withdraw");
    }

    public boolean isClanInviteEnabled() {
        return config.getBoolean("features.clan-invite");
    }

    public boolean isClanLeaveEnabled() {
        return config.getBoolean("features.clan-leave");
    }

    public boolean isClanKickEnabled() {
        return config.getBoolean("features.clan-kick");
    }

    /**
     * Besides callers elsewhere, reload reads this to decide whether to turn glow off on every
     * stored clan.
     */
    public boolean isClanGlowEnabled() {
        return config.getBoolean("features.clan-glow");
    }

    public boolean isClanPvpEnabled() {
        return config.getBoolean("features.clan-pvp");
    }

    public boolean isClanRenameEnabled() {
        return config.getBoolean("features.clan-rename");
    }

    public boolean isClanPrefixEnabled() {
        return config.getBoolean("features.clan-prefix");
    }

    public boolean isClanSetHomeEnabled() {
        return config.getBoolean("features.clan-sethome");
    }

    public boolean isClanDelHomeEnabled() {
        return config.getBoolean("features.clan-delhome");
    }

    public boolean isClanHomeEnabled() {
        return config.getBoolean("features.clan-home");
    }

    public boolean isClanTopEnabled() {
        return config.getBoolean("features.clan-top");
    }

    public int getCreatePrice() {
        // getInt returns 0 for a missing or non-numeric value, so a cleared price reads as 0.
        return config.getInt("create.price");
    }

    public int getCreateMinNameLength() {
        // With the defaults, this gives 3 and the max getter gives 13; both are raw ints with no
        // check that min is at most max.
        return config.getInt("create.min-name-length");
    }

    public int getCreateMaxNameLength() {
        return config.getInt("create.max-name-length");
    }

    public Sound getMenuItemClickSound() {
        String soundName = config.getString("menu-item.click-sound");
        // A missing or unknown sound name returns null instead of letting Sound.valueOf throw.
        if (EnumUtils.isValidEnum(Sound.class, soundName)) {
            return Sound.valueOf(soundName);
        } else {
            return null;
        }
    }

    public Color getDefaultGlowColor() {
        // A missing component reads as 0, so removing all three keys gives black, 0,0,0, rather
        // than the default white.
        int r = config.getInt("clan.default-glow-color.r");
        int g = config.getInt("clan.default-glow-color.g");
        int b = config.getInt("clan.default-glow-color.b");
        return Color.fromRGB(r,g,b);
    }

    public boolean getPermDefValue(ClanPermission permission) {
        // Key example: clan.perm.CLAN_CHAT_MESSAGE.default-value. A missing key reads as false.
        return config.getBoolean("clan.perm."+permission.name()+".default-value");
    }

}
