/*
 * Defines the data-access contract for clans and their players, with clans keyed by name and
 * players by id string. Reads return the entity types ClanEntry, PlayerEntry and TopEntry, and
 * writes update one column-like value at a time.
 */
package me.arial.clans.database;

import java.util.Collection;

import me.arial.clans.database.entity.ClanEntry;
import me.arial.clans.database.entity.PlayerEntry;
import me.arial.clans.database.entity.TopEntry;

public interface ClansDao {
    /**
     * Fields in an interface are implicitly public static final, so this single DaoClass is shared
     * by everyone, and its mutable clazz field holds the implementing class.
     */
    DaoClass DAO_CLASS = new DaoClass();

    ClanEntry getClan(String clanName);
    String getClanOwnerByName(String clanName);
    boolean clanExists(String clanName);
    void createClan(String clanName, String ownerId);
    void deleteClan(String clanName);
    void deleteClanInventory(String clanName);
    void deleteClanHomes(String clanName);
    void setItem(String clanName, int slot, String item);
    Collection<TopEntry> getTop();
    /**
     * Looks up a leaderboard row by clan name; the overload below looks one up by rank.
     */
    TopEntry getTop(String clanName);
    TopEntry getTop(int top);
    void setName(String clanName, String name);
    void setBalance(String clanName, long balance);
    void setExp(String clanName, int exp);
    void setAllyDamage(String clanName, boolean allyDamage);
    void updateGlow(String clanName, boolean glow);
    void updateColor(String clanName, String color);
    Collection<String> getAllClanNames();
    void updateConcatLength();
    void addHome(String clanName, String homeName, String location);
    void delHome(String clanName, String homeName);
    PlayerEntry getPlayer(String playerId);
    void updateClan(String playerId, String clanId);
    void updatePermission(String playerId, String permission, boolean value);
    void updateAvailableHomes(String playerId, String homes);
    void updatePlayerColor(String playerId, String color);
    String getColor(String playerId);
    void updatePlayerGlow(String playerId, boolean glow);
    boolean isGlow(String playerId);
    void updatePrefix(String playerId, String prefix);
    String getPrefix(String playerId);
}
