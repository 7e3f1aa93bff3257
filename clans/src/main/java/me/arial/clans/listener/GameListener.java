/*
 * Listens to Bukkit events to keep clan glow effects current, to cancel damage between members of
 * the same clan, and to give clans experience for kills and for placing and breaking blocks. The
 * constructor caches the config lists and maps and registers the listener, and reload swaps those
 * same fields without registering again. Glow refreshes go through updateGlow and mostly run one
 * tick after the event. Each exp handler follows the same chain: the actor must be in a clan, the
 * world must not be blacklisted and the config toggle must be on, then rollAmount picks the amount
 * and addExp applies it.
 */
package me.arial.clans.listener;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import java.util.List;
import java.util.Map;
import java.util.Random;

import me.arial.api.clan.ClanManager;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.KillEntityExpConfig;
import me.arial.clans.configuration.PlaceBreakBlockExpConfig;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;

public class GameListener implements Listener {

    private Plugin plugin;
    private ClanPlayerManager playerManager;
    private ClanManager clanManager;

    /**
     * World names, matched against World.getName(); the block list covers both placing and
     * breaking.
     */
    private List<String> blocksBlackListWorlds;
    private List<String> killEntityBlackListWorlds;

    /**
     * Values are amount strings read by rollAmount: a fixed number or an inclusive "min-max"
     * range.
     */
    private Map<Material, String> placeBlockExpMap;
    /**
     * Same amount format as placeBlockExpMap; materials not listed here are read as "0".
     */
    private Map<Material, String> breakBlockExpMap;
    /**
     * Keyed by the killed entity's type; types not in the map end onEntityDeath early instead of
     * defaulting.
     */
    private Map<EntityType, String> killEntityExp;

    private GlowUpdater glowUpdater;

    private ClansConfig clansConfig;

    public GameListener(Plugin plugin, ClanPlayerManager playerManager,
        ClanManager clanManager,
        PlaceBreakBlockExpConfig placeBreakBlockExpConfig,
        KillEntityExpConfig killEntityExpConfig,
        GlowUpdater glowUpdater, ClansConfig clansConfig) {
        this.plugin = plugin;
        this.playerManager = playerManager;
        this.clanManager = clanManager;
        this.blocksBlackListWorlds = placeBreakBlockExpConfig.getBlackListWorlds();
        this.killEntityBlackListWorlds = killEntityExpConfig.getBlackListWorlds();
        this.placeBlockExpMap = placeBreakBlockExpConfig.getPlaceExpMap();
        this.breakBlockExpMap = placeBreakBlockExpConfig.getBreakExpMap();
        this.killEntityExp = killEntityExpConfig.getKillExpMap();
        this.glowUpdater = glowUpdater;
        this.clansConfig = clansConfig;
        // Registration is the last step, so events reach this listener only once every field has
        // been set.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void reload(Plugin plugin, ClanPlayerManager playerManager,
        ClanManager clanManager,
        PlaceBreakBlockExpConfig placeBreakBlockExpConfig,
        KillEntityExpConfig killEntityExpConfig,
        GlowUpdater glowUpdater, ClansConfig clansConfig) {
        // Replaces the cached references without registering again; handlers read the fields on
        // each event, so new values apply from the next event on.
        this.plugin = plugin;
        this.playerManager = playerManager;
        this.clanManager = clanManager;
        this.blocksBlackListWorlds = placeBreakBlockExpConfig.getBlackListWorlds();
        this.killEntityBlackListWorlds = killEntityExpConfig.getBlackListWorlds();
        this.placeBlockExpMap = placeBreakBlockExpConfig.getPlaceExpMap();
        this.breakBlockExpMap = placeBreakBlockExpConfig.getBreakExpMap();
        this.killEntityExp = killEntityExpConfig.getKillExpMap();
        this.glowUpdater = glowUpdater;
        this.clansConfig = clansConfig;
    }


    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        if (!playerManager.hasPlayer(player)) {
            // whenComplete runs on success or failure; on failure clanPlayer is null and
            // updateGlow does nothing. The refresh is handed back to the server scheduler because
            // the callback may run on the thread that completed the future.
            playerManager.register(player, clanManager).whenComplete((clanPlayer, ex) -> {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    updateGlow(player, clanPlayer);
                }, 1L);
            });
        } else {
            // Already known players skip registration but get the same one-tick delay.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                updateGlow(player, playerManager.getPlayer(player));
            }, 1L);
        }
    }

    @EventHandler
    public void onArmorEquip(ArmorEquipEvent e) {
        Player player = e.getPlayer();

        ClanPlayer clanPlayer = playerManager.getPlayer(player);
        if (clanPlayer == null) {
            return;
        }
        // Deferred one tick so the refresh runs after this event is done and the armor change has
        // applied.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            updateGlow(player, clanPlayer);
        }, 1L);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        Player player = e.getPlayer();

        ClanPlayer clanPlayer = playerManager.getPlayer(player);
        if (clanPlayer == null) {
            return;
        }
        // Also deferred one tick, so the refresh sees the player at the new location.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            updateGlow(player, clanPlayer);
        }, 1L);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        ClanPlayer clanPlayer = playerManager.getPlayer(player);

        // The record was fetched before unregister removes it, so the refresh still sees the
        // player's clan.
        updateGlow(player, clanPlayer);
        playerManager.unregister(player);
    }

    private void updateGlow(Player player, ClanPlayer clanPlayer) {
        // Only clan members get a glow refresh. Clanless or unregistered players are left unchanged.
        if (clanPlayer != null && clanPlayer.hasClan()) {
            glowUpdater.freshPlayer(player, clanPlayer.getClan());
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (e.getEntityType() != EntityType.PLAYER) {
            return;
        }
        // The cast holds because the entity type was checked to be PLAYER.
        Player player = (Player) e.getEntity();
        ClanPlayer clanPlayer = playerManager.getPlayer(player);
        if (clanPlayer == null) {
            return;
        }
        if (!clanPlayer.hasClan()) {
            return;
        }

        // Melee rule: if both players are in the same clan (compared with equals) and that clan
        // has ally damage off, the hit is cancelled; with ally damage on, or different clans, it
        // goes through.
        if (e.getDamager().getType() == EntityType.PLAYER) {
            Player damager = (Player) e.getDamager();
            ClanPlayer clanDamager = playerManager.getPlayer(damager);
            // Returning here also skips the projectile branch, which cannot apply since the
            // damager is a player.
            if (clanDamager == null || !clanDamager.hasClan()) {
                return;
            }
            if (clanDamager.getClan().equals(clanPlayer.getClan())) {
                if (!clanPlayer.getClan().isAllyDamage()) {
                    e.setCancelled(true);
                }
            }
        }

        // Projectiles fired by a player follow the same rule; shooters that are not players, or
        // have no shooter, are ignored.
        if (e.getDamager() instanceof Projectile) {
            Projectile projectile = (Projectile) e.getDamager();
            if (projectile.getShooter() == null || !(projectile.getShooter() instanceof Player)) {
                return;
            }

            Player damager = (Player) projectile.getShooter();
            ClanPlayer clanDamager = playerManager.getPlayer(damager);
            if (clanDamager == null || !clanDamager.hasClan()) {
                return;
            }
            if (clanDamager.getClan().equals(clanPlayer.getClan())) {
                if (!clanPlayer.getClan().isAllyDamage()) {
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();

        // Only entity types configured for exp go on; this also makes the later map lookup
        // non-null.
        if (!killEntityExp.containsKey(e.getEntityType())) {
            return;
        }
        if (killEntityBlackListWorlds.contains(entity.getWorld().getName())) {
            return;
        }
        // The last damage cause decides the killer, so deaths from falls, fire and similar causes
        // give no exp.
        EntityDamageEvent damageEvent = entity.getLastDamageCause();
        if (damageEvent == null || !(damageEvent instanceof EntityDamageByEntityEvent)) {
            return;
        }
        EntityDamageByEntityEvent damageByEntityEvent = (EntityDamageByEntityEvent) damageEvent;
        Entity damager = damageByEntityEvent.getDamager();
        if (damager == null) {
            return;
        }
        // Only arrows are traced back to a player shooter; other projectiles and other entity
        // types give nothing.
        if (damager.getType() != EntityType.PLAYER) {

            if (damager.getType() != EntityType.ARROW) {
                return;
            }
            Arrow arrow = (Arrow) damager;
            if (arrow.getShooter() == null || !(arrow.getShooter() instanceof Player)) {
                return;
            }

            damager = (Player) arrow.getShooter();
        }

        Player damagerPlayer = (Player) damager;
        ClanPlayer clanDamager = playerManager.getPlayer(damagerPlayer);
        if (clanDamager == null || !clanDamager.hasClan()) {
            return;
        }
        // Killing a member of one's own clan gives no exp; the victim is looked up by name.
        // Clanless players or members of other clans still count if PLAYER is configured.
        if (entity.getType() == EntityType.PLAYER) {
            ClanPlayer clanPlayer = playerManager.getPlayer(entity.getName());
            if (clanPlayer != null && clanPlayer.hasClan() && clanDamager.getClanId().equals(clanPlayer.getClanId())) {
                return;
            }
        }
        // The toggle is checked only after the killer is resolved; when it is off, no exp is
        // given.
        if (!clansConfig.isKillEntityExpEnabled()) {
            return;
        }
        int exp = rollAmount(killEntityExp.get(entity.getType()));
        clanDamager.getClan().addExp(exp);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player player = e.getPlayer();
        ClanPlayer clanPlayer = playerManager.getPlayer(player);

        if (clanPlayer == null || !clanPlayer.hasClan()) {
            return;
        }
        if (blocksBlackListWorlds.contains(e.getBlock().getWorld().getName())) {
            return;
        }
        if (!clansConfig.isBreakBlockExpEnabled()) {
            return;
        }
        // Unlisted materials fall back to "0", so addExp is still called, with 0.
        int exp = rollAmount(breakBlockExpMap.getOrDefault(e.getBlock().getType(), "0"));
        clanPlayer.getClan().addExp(exp);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        Player player = e.getPlayer();
        ClanPlayer clanPlayer = playerManager.getPlayer(player);

        if (clanPlayer == null || !clanPlayer.hasClan()) {
            return;
        }
        if (blocksBlackListWorlds.contains(e.getBlock().getWorld().getName())) {
            return;
        }
        if (!clansConfig.isPlaceBlockExpEnabled()) {
            return;
        }
        // Same flow as onBlockBreak, using the place map and place toggle.
        int exp = rollAmount(placeBlockExpMap.getOrDefault(e.getBlock().getType(), "0"));
        clanPlayer.getClan().addExp(exp);
    }

    // Parses either a fixed amount ("5") or a range ("2-8"), returning a random value within the range.
    private int rollAmount(String amount) {
        // No dash means a fixed value: "5" returns 5.
        if (!amount.contains("-")) {
            return Integer.parseInt(amount);
        }
        // For "2-8", start is 2 and end is 8; nextInt(7) gives 0 to 6, plus 2 gives 2 to 8
        // inclusive. end must be at least start, or nextInt throws IllegalArgumentException;
        // non-numeric parts throw NumberFormatException.
        String[] parts = amount.split("-");
        int start = Integer.parseInt(parts[0]);
        int end = Integer.parseInt(parts[1]);

        Random rand = new Random();
        return rand.nextInt((end - start) + 1) + start;
    }


}
