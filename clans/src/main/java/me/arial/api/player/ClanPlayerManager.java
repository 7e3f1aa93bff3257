package me.arial.api.player;

import java.util.Collection;
import java.util.concurrent.CompletionStage;

import me.arial.api.clan.ClanManager;

import org.bukkit.entity.Player;

public interface ClanPlayerManager {

    /**
     * Players can be looked up either by Player object or by name string.
     */
    ClanPlayer getPlayer(Player player);
    ClanPlayer getPlayer(String player);
    boolean hasPlayer(Player player);
    boolean hasPlayer(String player);

    /**
     * Registration is asynchronous. The ClanPlayer arrives when the stage completes.
     */
    CompletionStage<ClanPlayer> register(Player player, ClanManager clanManager);

    /**
     * A player who quits is no longer held, so what is written for them offline is read on rejoin.
     */
    void unregister(Player player);

    Collection<ClanPlayer> getPlayers();
}
