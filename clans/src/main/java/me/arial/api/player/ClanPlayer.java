/*
 * A player's clan view. It adds clan membership, ownership, permission toggles, home access,
 * colour, glow and prefix on top of Permissible's checks.
 */
package me.arial.api.player;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanPermission;

import org.bukkit.Color;

public interface ClanPlayer extends Permissible {
    String getName();

    boolean hasClan();
    /**
     * The clan is reachable both by its id string and as a loaded Clan object.
     */
    String getClanId();
    Clan getClan();
    void setClan(Clan clan);


    boolean isClanOwner();
    void addAvailableHome(String name);
    void removeAvailableHome(String name);

    void setPermission(ClanPermission permission, boolean value);

    Color getColor();
    Color getPrimeColor();

    void setColor(Color color);

    boolean isGlow();
    void setGlow(boolean glow);

    void setPrefix(String prefix);
    String getPrefix();
}
