/*
 * Serves PlaceholderAPI placeholders under the "clans" identifier. top_N fills the language
 * template for place N from a database query, and clan_name and clan_name_with_default give the
 * requesting player's clan name. Data is reached through ClansPlugin.getInstance().
 */
package me.arial.clans;

import me.arial.api.player.ClanPlayer;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.TopEntry;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Placeholders extends PlaceholderExpansion {

    @Override
    public @NotNull String getIdentifier() {
        return "clans";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        if (params.startsWith("top_")) {
            // "top_3" splits into ["top","3"], giving place 3. "top_3_x" also reads 3. toInt
            // returns 0 for non-numbers, so "top_x", "top_0" and "top_-1" fail the check below.
            String[] args = params.split("_");
            // No place number after the prefix, as in "top_" or "top_x", gives the empty result.
            if (args.length < 2 || NumberUtils.toInt(args[1], 0) < 1) return "";
            final int top = Integer.parseInt(args[1]);
            // join blocks the calling thread until the query finishes on the database pool.
            TopEntry topEntry = ClansPlugin.getInstance().executor().withExtension(ClansDao.DAO_CLASS.clazz,
                    dao -> dao.getTop(top)).toCompletableFuture().join();
            if (topEntry == null)
                return "";
            // The owner id, not a looked-up name, is what replaces %clan_owner%.
            String ownerName = topEntry.ownerId();
            return ClansPlugin.getInstance().lang().getTopLineForExpansion(top)
                    .replace("%clan_place%", String.valueOf(topEntry.top()))
                    .replace("%clan_name%", topEntry.clanName())
                    .replace("%clan_owner%", ownerName)
                    .replace("%clan_exp%", String.valueOf(topEntry.exp()));
        }
        if (params.equalsIgnoreCase("clan_name") && player != null) {
            // Looks the player up by name, so an unknown name gives null and the empty result.
            ClanPlayer clanPlayer = ClansPlugin.getInstance().playerManager().getPlayer(player.getName());
            if (clanPlayer != null && clanPlayer.hasClan()) {
                return clanPlayer.getClan().getName();
            } else {
                return "";
            }
        }
        if (params.equalsIgnoreCase("clan_name_with_default") && player != null) {
            ClanPlayer clanPlayer = ClansPlugin.getInstance().playerManager().getPlayer(player.getName());
            if (clanPlayer != null && clanPlayer.hasClan()) {
                return clanPlayer.getClan().getName();
            } else {
                // Falls back to the language string when the player has no clan or is not known.
                return ClansPlugin.getInstance().lang().getString("misc.expansion.player-clan-name.default");
            }
        }
        return "";
    }
}
