/*
 * Keeps online players' clan state in a concurrent map keyed by player name, filled by register
 * and emptied by unregister. Registering loads the player's database row off-thread, falls back to
 * a default entry, resolves the clan and default prefix, and only then caches the result. Until
 * that stage completes, getPlayer returns null. Lookups never touch the database.
 */
package me.arial.clans.player.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanPermission;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.PlayerEntry;

import org.bukkit.entity.Player;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanPlayerManagerImpl implements ClanPlayerManager {
    /**
     * It is concurrent because register inserts from the executor's task while lookups run
     * elsewhere.
     */
    private final Map<String, ClanPlayer> players = new ConcurrentHashMap<>();
    private JdbiExecutor executor;
    private LangConfig lang;

    public ClanPlayerManagerImpl(JdbiExecutor executor, LangConfig lang) {
        this.executor = executor;
        this.lang = lang;
    }

    @Override
    public ClanPlayer getPlayer(Player player) {
        return getPlayer(player.getName());
    }

    @Override
    public ClanPlayer getPlayer(String player) {
        return players.get(player);
    }

    @Override
    public boolean hasPlayer(Player player) {
        return hasPlayer(player.getName());
    }

    @Override
    public boolean hasPlayer(String player) {
        return players.containsKey(player);
    }

    @Override
    public CompletionStage<ClanPlayer> register(Player player, ClanManager clanManager) {
        return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            // A missing row falls back to PlayerEntry.createDefault for the player's name.
            PlayerEntry playerEntry = Optional.ofNullable(dao.getPlayer(player.getName()))
                    .orElse(PlayerEntry.createDefault(player.getName()));

            // Each of the fourteen permission columns from the row is copied into the map that the
            // ClanPlayerImpl will own and change.
            EnumMap<ClanPermission, Boolean> permissions = new EnumMap<>(ClanPermission.class);
            permissions.put(ClanPermission.CHECK_BALANCE, playerEntry.checkBalance());
            permissions.put(ClanPermission.WITHDRAW_MONEY, playerEntry.withdrawMoney());
            permissions.put(ClanPermission.DEPOSIT_MONEY, playerEntry.depositMoney());
            permissions.put(ClanPermission.INVITE_MEMBERS, playerEntry.inviteMembers());
            permissions.put(ClanPermission.KICK_MEMBERS, playerEntry.kickMembers());
            permissions.put(ClanPermission.TOGGLE_PVP_MODE, playerEntry.togglePvpMode());
            permissions.put(ClanPermission.CHANGE_CLAN_NAME, playerEntry.changeClanName());
            permissions.put(ClanPermission.ADD_HOME_POINT, playerEntry.addHomePoint());
            permissions.put(ClanPermission.REMOVE_HOME_POINT, playerEntry.removeHomePoint());
            permissions.put(ClanPermission.USE_INVENTORY, playerEntry.useInventory());
            permissions.put(ClanPermission.TOGGLE_MEMBER_PERMISSION, playerEntry.toggleMemberPermission());
            permissions.put(ClanPermission.CHANGE_PREFIX, playerEntry.changePrefix());
            permissions.put(ClanPermission.CLAN_CHAT_MESSAGE, playerEntry.clanChatMessage());
            permissions.put(ClanPermission.CLAN_CHAT_VIEW, playerEntry.clanChatView());

            Clan clan = null;
            String clanId = playerEntry.clanId();
            // Blocks this executor task until the clan lookup finishes, so the player is built
            // with its clan already attached.
            if(clanId != null)
                clan = clanManager.getClan(clanId).toCompletableFuture().join();

            // With no stored prefix, owners get the owner default text, and everyone else,
            // including players with no clan, gets the plain default.
            String prefix = Optional.ofNullable(playerEntry.prefix()).orElse(clan != null && clan.getOwner().equals(player.getName()) ?
                    lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"));

            ClanPlayer clanPlayer = new ClanPlayerImpl(player.getName(), clan, permissions, playerEntry.getAvailableClanHomes(), executor, playerEntry.getColor(), playerEntry.glow(), prefix);

            // Caching happens last, so a failed load leaves no entry.
            players.put(player.getName(), clanPlayer);

            return clanPlayer;
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public void unregister(Player player) {
        // Only drops the cached object; nothing is written to the database here.
        players.remove(player.getName());
    }

    @Override
    public Collection<ClanPlayer> getPlayers() {
        // A read-only view over the live map, so it reflects later registrations and removals.
        return Collections.unmodifiableCollection(players.values());
    }
}
