/*
 * Minimal read-only view: usable homes plus per-action permission checks.
 */
package me.arial.api.player;

import java.util.Collection;

import me.arial.api.clan.ClanPermission;

public interface Permissible {
    Collection<String> getAvailableClanHomes();
    boolean hasPermission(ClanPermission perm);
}
