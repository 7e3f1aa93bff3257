/*
 * Keeps clans cached by owner id and loads, creates and deletes them through the clan DAO, which
 * runs asynchronously on the JDBI executor. getClan answers from the cache first; otherwise it
 * checks that the clan exists and then calls loadClan, which builds a ClanImpl from the stored
 * entry and caches it. createClan and getClan wait on loadClan with join inside their own async
 * stages. deleteClan clears membership for cached clans, deletes the stored rows and drops the
 * cache entry.
 */
package me.arial.clans.clan.impl;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanSettings;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.ClanEntry;
import me.arial.clans.database.sqlite.ClansDaoSQLite;
import me.arial.clans.menu.ClanStorageMenu;

import org.jdbi.v3.core.async.JdbiExecutor;

public class ClanManagerImpl implements ClanManager {
    /**
     * Keyed by owner id and written from executor threads inside loadClan, so it needs a
     * concurrent map.
     */
    private Map<String, Clan> clans = new ConcurrentHashMap<>();
    private JdbiExecutor executor;
    private ClanSettings settings;
    private ClanStorageMenu clanStorageMenu;
    private ClansConfig clansConfig;

    public ClanManagerImpl(JdbiExecutor executor, ClanSettings settings, ClanStorageMenu clanStorageMenu, ClansConfig clansConfig) {
        this.executor = executor;
        this.settings = settings;
        this.clanStorageMenu = clanStorageMenu;
        this.clansConfig = clansConfig;
    }

    @Override
    public CompletionStage<Clan> loadClan(String ownerId) {
        // A clan already cached for this owner is kept and returned, so one id maps to one object.
        // Any failure, including a missing row, completes the stage with null rather than
        // exceptionally.
        return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.updateConcatLength();
            ClanEntry clanEntry = dao.getClan(ownerId);
            Clan clan = new ClanImpl(clanEntry.getOwner(), clanEntry.getName(),
                    clanEntry.getExp(),  clanEntry.getBalance(), settings, clanEntry.isAllyDamage(),
                    clanEntry.getMembers(), clanEntry.getHomes(), clanEntry.getInventorySlots(),
                    clanStorageMenu, executor, clanEntry.isGlow(), clanEntry.getColor(), clansConfig.getDefaultGlowColor());
            Clan cached = clans.putIfAbsent(ownerId, clan);
            return cached != null ? cached : clan;
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public CompletionStage<Clan> getClan(String clanId) {
        // A cache hit returns an already-completed stage and makes no database call.
        if (clans.containsKey(clanId)) {
            return CompletableFuture.completedStage(clans.get(clanId));
        } else {
            // On a miss there are two database calls; join blocks the thread that completes
            // clanExists until the load finishes, and a clan that does not exist yields null.
            return clanExists(clanId)
                    .thenApply(exists -> {
                        Clan clan = null;
                        if (exists) {
                            clan = loadClan(clanId).toCompletableFuture().join();
                        }
                        return clan;
                    }).exceptionally(ex -> {
                        ex.printStackTrace();
                        return null;
                    });
        }
    }

    @Override
    public CompletionStage<Boolean> clanExists(String ownerId) {
        return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.clanExists(ownerId));
    }

    @Override
    public CompletionStage<Clan> createClan(String ownerId, String name) {
        return executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            // For an existing clan the name argument is ignored, and the cached object is
            // preferred over a fresh load.
            if (dao.clanExists(ownerId)) {
                if (clans.containsKey(ownerId)) return clans.get(ownerId);
                else return loadClan(ownerId).toCompletableFuture().join();
            } else {
                // The new row is read back through loadClan, so the returned clan is built from
                // the stored values and is cached.
                dao.createClan(ownerId, name);
                return loadClan(ownerId).toCompletableFuture().join();
            }
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    @Override
    public CompletionStage<Void> deleteClan(String ownerId, ClanPlayerManager playerManager) {
        // Member cleanup only happens for a clan that is in the cache; an uncached clan only gets
        // its rows deleted.
        if (clans.containsKey(ownerId)) {
            Clan clan = clans.get(ownerId);
            // A cached clan already flagged deleted returns at once, which skips the row delete
            // and the cache removal below.
            if (clan.isDeleted()) return CompletableFuture.completedStage(null);

            clan.delete();
            // Each member's in-memory clan and stored clan link are cleared asynchronously;
            // players not known to the player manager only get the stored update.
            executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> clan.getMembers().forEach(memberId -> {
                ClanPlayer clanPlayer = playerManager.getPlayer(memberId);
                if (clanPlayer != null) clanPlayer.setClan(null);
                dao.updateClan(memberId, null);
            })).exceptionally(ex -> {
                ex.printStackTrace();
                return null;
            });
        }

        executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            dao.deleteClan(ownerId);

            // Homes and inventory rows are deleted separately only when the DAO is the SQLite
            // implementation.
            if (dao instanceof ClansDaoSQLite) {
                dao.deleteClanHomes(ownerId);
                dao.deleteClanInventory(ownerId);
            }

        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });

        // The cache entry is removed right away, and the returned stage is already complete, so
        // callers do not wait for the asynchronous deletes.
        clans.remove(ownerId);
        return CompletableFuture.completedStage(null);
    }

    @Override
    public ClanSettings.ClanSetting getSetting(Clan clan) {
        return settings.getSetting(clan);
    }
}
