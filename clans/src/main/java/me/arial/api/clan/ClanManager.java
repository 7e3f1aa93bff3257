/*
 * Looks up, creates and deletes clans by name. Every lookup returns a CompletionStage, so callers
 * chain on the result instead of blocking.
 */
package me.arial.api.clan;

import java.util.concurrent.CompletionStage;

import me.arial.api.player.ClanPlayerManager;

public interface ClanManager {

    CompletionStage<Clan> loadClan(String clan);

    CompletionStage<Clan> getClan(String clan);

    CompletionStage<Boolean> clanExists(String clan);

    CompletionStage<Clan> createClan(String name, String by);

    CompletionStage<Void> deleteClan(String clan, ClanPlayerManager playerManager);

    ClanSettings.ClanSetting getSetting(Clan clan);

}
