/*
 * Holds one player's clan state in memory and writes each change to the database asynchronously
 * through the JDBI executor, so callers see the new value at once while the row is updated later.
 * Ownership, clan id, the home list and permission checks all go through the current clan.
 * Switching clans resets the player's own prefix, color, glow, homes and permissions. Owners
 * bypass the stored permission map and the personal home list.
 */
package me.arial.clans.player.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanPermission;
import me.arial.api.player.ClanPlayer;
import me.arial.clans.database.ClansDao;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Color;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanPlayerImpl implements ClanPlayer {

    private final String playerName;
    private Clan clan;
    private EnumMap<ClanPermission, Boolean> permissions;
    private List<String> availableClanHomes;
    private JdbiExecutor executor;
    private Color color;
    private boolean glow;
    private String prefix;

    public ClanPlayerImpl(String playerName, Clan clan, EnumMap<ClanPermission, Boolean> permissions, Collection<String> availableClanHomes, JdbiExecutor executor, Color color, boolean glow, String prefix) {
        this.playerName = playerName;
        this.clan = clan;
        this.permissions = permissions;
        // Homes are copied into a private list, while the permission map is kept as passed in and
        // changed in place.
        this.availableClanHomes = new ArrayList<>(availableClanHomes);
        this.executor = executor;
        this.color = color;
        this.glow = glow;
        this.prefix = prefix;
    }

    @Override
    public String getName() {
        return playerName;
    }

    @Override
    public boolean hasClan() {
        return clan != null;
    }

    @Override
    public String getClanId() {
        if(!hasClan()) {
            return null;
        }
        // The owner's name doubles as the clan id here.
        return clan.getOwner();
    }

    @Override
    public Clan getClan() {
        return clan;
    }

    @Override
    public void setClan(Clan clan) {
        // The reset runs when leaving (null) or joining a different clan; setting the same clan
        // again keeps everything. Each setter used in the reset also issues its own database
        // write.
        if(clan == null || !clan.equals(this.clan)) {
            setPrefix(null);
            setColor(null);
            setGlow(false);

            availableClanHomes.clear();
            for (ClanPermission clanPermission : ClanPermission.values()) {
                permissions.put(clanPermission, false);
            }

            // After the reset, a member can still check the balance and deposit, but nothing else.
            permissions.put(ClanPermission.CHECK_BALANCE, true);
            permissions.put(ClanPermission.DEPOSIT_MONEY, true);
        }

        this.clan = clan;
    }

    @Override
    public boolean isClanOwner() {
        return hasClan() && getClan().getOwner().equals(getName());
    }

    @Override
    public void addAvailableHome(String homeName) {
        if(!availableClanHomes.contains(homeName))
            availableClanHomes.add(homeName);

        // The whole list is saved as one space-joined string. For an owner this is the clan's home
        // names, because getAvailableClanHomes switches source for owners.
        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updateAvailableHomes(getName(), StringUtils.join(getAvailableClanHomes(), " "));
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public void removeAvailableHome(String homeName) {
        availableClanHomes.remove(homeName);

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updateAvailableHomes(getName(), StringUtils.join(getAvailableClanHomes(), " "));
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public void setPermission(ClanPermission permission, boolean value) {
        permissions.put(permission, value);

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updatePermission(getName(), permission.getColumn(), value);
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public Color getPrimeColor() {
        // Glow color needs the clan to glow. The player's own color wins only when the player also
        // glows and has a color; for example, a glowing clan with player glow off gives the clan
        // color.
        if(!hasClan() || !getClan().isGlow())
            return null;

        if(isGlow() && getColor() != null)
            return getColor();
        else
            return getClan().getColor();
    }

    @Override
    public void setColor(Color color) {
        this.color = color;

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            // Color is stored as space-separated RGB, so pure red becomes "255 0 0"; null clears
            // it.
            dao.updatePlayerColor(getName(), color == null ? null : Optional.of(color)
                    .map(clr -> clr.getRed() + " " + clr.getGreen() + " " + clr.getBlue())
                    .get());
        });
    }

    @Override
    public boolean isGlow() {
        return glow;
    }

    @Override
    public void setGlow(boolean glow) {
        this.glow = glow;

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updatePlayerGlow(getName(), glow);
        });
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updatePrefix(getName(), prefix);
        });
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public Collection<String> getAvailableClanHomes() {
        return isClanOwner() ? getClan().getAvailableClanHomeNames() : availableClanHomes;
    }

    @Override
    public boolean hasPermission(ClanPermission permission) {
        if (!hasClan())
            return false;
        // Owners pass every check whatever the map holds.
        if(getClan().getOwner().equals(getName()))
            return true;

        return permissions.get(permission);
    }
}
