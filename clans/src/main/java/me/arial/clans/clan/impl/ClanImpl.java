/*
 * Holds one clan's state in memory and mirrors each change to the database. Each setter updates
 * the field first and then queues an asynchronous write through the JdbiExecutor, keyed by owner
 * ID. Reads therefore see the new value at once, and a failed write only prints a stack trace; the
 * field is not rolled back. Limits such as member count, storage size, balance limit and colors
 * come from the ClanSetting that settings picks for this clan, and addExp reacts when that setting
 * changes. Member entries are resolved with Bukkit.getPlayerExact, which matches exact player
 * names.
 */
package me.arial.clans.clan.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanSettings;
import me.arial.api.menu.Menu;
import me.arial.clans.database.ClansDao;
import me.arial.clans.menu.ClanStorageMenu;
import me.arial.clans.misc.SerializeInventory;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanImpl implements Clan {

    private String ownerID;
    private String name;
    private int exp;
    private long balance;
    private ClanSettings settings;
    private boolean isAllyDamage;
    /**
     * Owned by this object; the constructor copies the given collection into a fresh list.
     */
    private List<String> members;
    /**
     * Kept as the map passed in, not copied, so the caller and this clan share it.
     */
    private Map<String, Location> homes;
    private JdbiExecutor executor;
    private Menu storageMenu;
    private boolean isDeleted;
    private boolean glow;
    /**
     * Chosen color; null means getColor falls back to defaultColor.
     */
    private Color color;
    private Color defaultColor;

    public ClanImpl(String ownerID, String name, int exp, long balance, ClanSettings settings, boolean isAllyDamage,
                    Collection<String> members, Map<String, Location> homes, Map<Integer, ItemStack> inventorySlots, ClanStorageMenu storageMenu, JdbiExecutor executor, boolean glow, Color color, Color defaultColor) {
        this.ownerID = ownerID;
        this.name = name;
        this.exp = exp;
        this.balance = balance;
        this.settings = settings;
        this.isAllyDamage = isAllyDamage;
        this.members = new ArrayList<>(members);
        this.homes = homes;
        this.executor = executor;
        // The menu is created with this before glow and the colors are assigned, so create sees
        // those fields unset if it reads them.
        this.storageMenu = storageMenu.create(this, inventorySlots);
        this.glow = glow;
        this.color = color;
        this.defaultColor = defaultColor;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // The write is keyed by owner ID, not by name, so renaming does not change which clan is
        // updated.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setName(getOwner(), getName()))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public int getMaxMembers() {
        return getSetting().membersCount();
    }

    @Override
    public int getExp() {
        return exp;
    }

    @Override
    public void addExp(int exp) {
        // Compared by reference below, so a level change is seen only when settings returns a
        // different ClanSetting object.
        ClanSettings.ClanSetting oldSetting = getSetting();
        this.exp += exp;
        ClanSettings.ClanSetting newSetting = getSetting();
        if (oldSetting != newSetting) {
            sendMessage(settings.getLvlUpMessage());
            sendMessage(newSetting.message());
            if (newSetting.sound().sound() != null) {
                // The sound reaches only members found online under their exact name.
                getMembers().stream().map(Bukkit::getPlayerExact)
                        .filter(Objects::nonNull)
                        .forEach(player -> player.playSound(player.getLocation(), newSetting.sound().sound(), newSetting.sound().volume(), newSetting.sound().pitch()));
            }
            if (oldSetting.storageSize() < newSetting.storageSize()) {
                List<Integer> freeSlots = storageMenu.getData("freeslots");
                // Newly unlocked slots are emptied, capped at the size of freeslots. Example: old
                // size 9, new size 18, 27 entries listed, so the inventory slots stored at indices
                // 9 to 17 are set to null.
                for(int i = oldSetting.storageSize(); i < Math.min(newSetting.storageSize(), freeSlots.size()); i++) {
                    storageMenu.getInventory().setItem(freeSlots.get(i), null);
                }
            }
        }
        // Exp is saved whether or not the level changed.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setExp(getOwner(), this.exp))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public int getLevel() {
        return settings.getClanLvl(this);
    }

    @Override
    public long getBalance() {
        return balance;
    }

    @Override
    public void invest(long money) {
        balance+=money;
        // The lambda reads the balance field when the task runs, not now, so two quick changes may
        // both write the latest total.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setBalance(getOwner(), balance))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public void withdraw(long money) {
        balance-=money;
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setBalance(getOwner(), balance))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public long getBalanceLimit() {
        return getSetting().balanceLimit();
    }

    @Override
    public boolean isAllyDamage() {
        return isAllyDamage;
    }

    @Override
    public void setAllyDamage(boolean allyDamage) {
        isAllyDamage = allyDamage;
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setAllyDamage(getOwner(), isAllyDamage))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public String getOwner() {
        return ownerID;
    }

    @Override
    public Collection<String> getMembers() {
        List<String> members = new ArrayList<>(this.members);
        // owner.equals yields booleans, and reverse order puts true first. So the owner leads, and
        // the stable sort keeps the others in stored order. Example: [b, owner, a] becomes [owner,
        // b, a].
        Collections.sort(members, Comparator.comparing(getOwner()::equals, Comparator.reverseOrder()));
        // Callers get a read-only sorted copy; changes go through addMember and kickMember.
        return Collections.unmodifiableCollection(members);
    }

    @Override
    public void addMember(String member) {
        // A name already present is ignored, so no write is queued.
        if (members.contains(member)) return;
        members.add(member);
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateClan(member, getOwner()))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public void kickMember(String member) {
        if (!members.contains(member)) return;
        members.remove(member);
        // The member's clan is written as null.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateClan(member, null))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public int getInventorySize() {
        return getSetting().storageSize();
    }

    @Override
    public List<String> getAvailableColors() {
        return getSetting().availableColors();
    }

    @Override
    public List<String> getNotAvailableColors() {
        // The result is each possible color that is not in the current setting's list. Example:
        // possible [RED, BLUE, GREEN] with available [RED] gives [BLUE, GREEN].
        List<String> allColors = ClanSettings.getPossibleColors();
        allColors.removeAll(getAvailableColors());
        return allColors;
    }

    @Override
    public ClanSettings.ClanSetting getSetting() {
        return settings.getSetting(this);
    }

    @Override
    public Collection<String> getAvailableClanHomeNames() {
        return Collections.unmodifiableCollection(homes.keySet());
    }

    @Override
    public void addHome(String name, Location location) {
        // An existing home with the same name is replaced in memory, and addHome is called on the
        // DAO either way.
        homes.put(name, location);
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.addHome(getOwner(), name, wrapLocation(location)))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    /**
     * Format is the world name, x, y and z separated by single spaces, for example world 10.5 64.0
     * -3.0; yaw and pitch are not kept.
     */
    private String wrapLocation(Location location) {
        return location.getWorld().getName()
                + " " + location.getX()
                + " " + location.getY()
                + " " + location.getZ();
    }

    @Override
    public void delHome(String name) {
        // An unknown name returns early, so no write is queued.
        if(!homes.containsKey(name)) return;
        homes.remove(name);
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.delHome(getOwner(), name))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public boolean hasHome(String name) {
        return homes.containsKey(name);
    }

    @Override
    public Location getHome(String name) {
        return homes.get(name);
    }

    @Override
    public void sendMessage(String message) {
        // getPlayerExact returns null for anyone not online under that exact name, so those
        // members are skipped.
        getMembers().forEach(memberId -> {
            Player player = Bukkit.getPlayerExact(memberId);
            if (player != null && player.isOnline())
                player.sendMessage(message);
        });
    }

    @Override
    public void sendMessage(Collection<String> message) {
        getMembers().forEach(memberId -> {
            Player player = Bukkit.getPlayerExact(memberId);
            if (player != null && player.isOnline())
                message.forEach(player::sendMessage);
        });
    }

    @Override
    public void saveStorageItem(int slot, ItemStack item) {
        // The clone is taken on the calling thread, so later edits to the item do not change what
        // the async task serializes. Null or air is stored as null.
        ItemStack clone = item == null ? null : item.clone();
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.setItem(
                getOwner(),
                slot,
                clone == null || clone.getType() == Material.AIR ? null : SerializeInventory.itemStackToBase64(clone))
        )
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public void openStorage(Player player) {
        storageMenu.open(player);
    }

    @Override
    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public void delete() {
        // Repeated calls do nothing once the flag is set.
        if (isDeleted()) return;
        this.isDeleted = true;
    }


    @Override
    public boolean isGlow() {
        return glow;
    }

    @Override
    public void setGlow(boolean glow) {
        this.glow = glow;
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateGlow(getOwner(), glow))
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public Color getColor() {
        // A clan with no chosen color uses defaultColor, which can itself be null.
        return Optional.ofNullable(color).orElse(defaultColor);
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        // Stored as red, green and blue separated by spaces, for example 255 128 0. A null color
        // is written as null.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updateColor(
                getOwner(),
                color == null ? null : Optional.of(color)
                        .map(clr -> clr.getRed() + " " + clr.getGreen() + " " + clr.getBlue())
                        .get())
        )
                .exceptionally(ex -> {
                    ex.printStackTrace();
                    return null;
                });
    }

    @Override
    public List<Player> getOnlineMembers() {
        // Members that getPlayerExact does not find are left out. The owner comes first, as in
        // getMembers.
        return getMembers().stream()
                .map(Bukkit::getPlayerExact)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Clan)) return false;
        // Any Clan implementation with the same owner ID counts as equal, whatever its name or
        // members.
        return ((Clan) obj).getOwner().equals(getOwner());
    }

    @Override
    public int hashCode() {
        // Same owner, same hash, as equals requires.
        return getOwner().hashCode();
    }
}
