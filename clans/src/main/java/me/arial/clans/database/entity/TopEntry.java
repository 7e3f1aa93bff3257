/*
 * Leaderboard row: rank, clan name, owner id from clan_id, and experience.
 */
package me.arial.clans.database.entity;

import java.beans.ConstructorProperties;

public record TopEntry(int top, String clanName, String ownerId, int exp) {
    @ConstructorProperties({"top", "name", "clan_id", "exp"})
    public TopEntry {}
}
