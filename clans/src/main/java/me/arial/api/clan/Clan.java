/*
 * Contract for one clan. It covers the clan's name, experience and level, its balance and limit,
 * the owner and members by name, named homes, item storage, chat broadcast, glow and colour, and
 * deletion.
 */
package me.arial.api.clan;

import java.util.Collection;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Clan {
    String getName();

    void setName(String name);

    int getMaxMembers();

    int getExp();

    void addExp(int exp);

    int getLevel();

    long getBalance();

    void invest(long amount);

    void withdraw(long amount);

    long getBalanceLimit();

    boolean isAllyDamage();

    void setAllyDamage(boolean allyDamage);

    String getOwner();

    /**
     * Owner and members are kept as plain strings, not player objects, so offline members count
     * too.
     */
    Collection<String> getMembers();

    void addMember(String player);

    void kickMember(String player);

    int getInventorySize();

    List<String> getAvailableColors();

    List<String> getNotAvailableColors();

    /**
     * Returns the ClanSetting record, the per-tier bundle that ClanSettings picks by experience
     * and that holds the balance limit, member count, home count and storage size.
     */
    ClanSettings.ClanSetting getSetting();

    Collection<String> getAvailableClanHomeNames();

    void addHome(String name, Location location);

    void delHome(String name);

    boolean hasHome(String name);

    Location getHome(String name);

    void sendMessage(String message);

    void sendMessage(Collection<String> messages);

    void saveStorageItem(int slot, ItemStack item);

    void openStorage(Player player);

    /**
     * isDeleted lets holders of an old reference tell that delete has already run on this clan.
     */
    boolean isDeleted();
    void delete();

    boolean isGlow();

    void setGlow(boolean glow);

    Color getColor();

    void setColor(Color color);

    /**
     * Only members who are online are returned, as Bukkit Player objects.
     */
    List<Player> getOnlineMembers();
}
