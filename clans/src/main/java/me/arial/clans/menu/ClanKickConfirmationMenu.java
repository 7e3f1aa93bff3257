/*
 * Builds a confirmation menu for kicking a named player from a clan. create lays out the
 * configured items: DENY just closes the inventory, and ACCEPT runs one of two kick paths chosen
 * by ignorePerm. The admin path checks the target against the clan passed to create, while the
 * other path finds the target in the clicker's own clan and requires KICK_MEMBERS. Both paths then
 * remove the member, clear the clan of a loaded ClanPlayer, message and drop the glow for an
 * online target, notify the clan and close the inventory. reload replaces every field with the new
 * config and services.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.Optional;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanPermission;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanKickConfirmationMenuConfig;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClanKickConfirmationMenu {

    private MenuManager menuManager;

    private String menuTitle;

    /**
     * Maps an item key to its click action and builder; slots whose key has no entry stay empty.
     */
    private Map<String , Pair<Action , ItemBuilder>> itemsMap;

    private Map<Integer, String> inventoryItemSlotsMap;

    private LangConfig lang;
    private ClanPlayerManager playerManager;

    private GlowUpdater glowUpdater;

    /**
     * Stores only the config values and services; each call to create builds a separate menu bound
     * to its own target and clicker.
     */
    public ClanKickConfirmationMenu(ClanKickConfirmationMenuConfig config, MenuManager menuManager, ClanPlayerManager playerManager, LangConfig lang, GlowUpdater glowUpdater) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.lang = lang;
        this.playerManager = playerManager;
        this.glowUpdater = glowUpdater;
    }

    public void reload(ClanKickConfirmationMenuConfig config, MenuManager menuManager, ClanPlayerManager playerManager, LangConfig lang, GlowUpdater glowUpdater) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.lang = lang;
        this.playerManager = playerManager;
        this.glowUpdater = glowUpdater;
    }

    public Menu create(Clan clan , String targetName, Player source , boolean ignorePerm) {
        // %player_name% is replaced with the name as it was typed, before any case-insensitive
        // matching.
        Menu menu = menuManager.createMenu(menuTitle.replace("%player_name%" , targetName) , inventoryItemSlotsMap.size());
        menu.removeOnClose(true);

        menu.onClick(e -> e.setCancelled(true));

        // Each configured slot gets its own handler, so several ACCEPT or DENY items can exist and
        // all behave the same.
        this.inventoryItemSlotsMap.forEach((slot , itemKey) -> {
            Pair<Action , ItemBuilder> actionItem = itemsMap.get(itemKey);
            if (actionItem == null)
                return;

            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();

            if (item == null)
                item = new ItemStack(Material.AIR);

            MenuItem menuItem = menuManager.createItem(item , click -> {
                switch (actionItem.getFirst()) {
                    // Denying only closes the inventory and sends no message.
                    case DENY -> {
                        click.getWhoClicked().closeInventory();
                    }
                    case ACCEPT -> {
                        // Admin kick: no clan permission check
                        if (ignorePerm) {
                            // Member lookup, the membership check and the kick all use the clan
                            // passed to create, not the clicking admin's own clan.
                            // An online player with the exact name is tried first. Otherwise the
                            // clan members are matched case-insensitively, using the online Player
                            // object where one exists.
                            OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(targetName);

                            // Example: typing "steve" while Steve is offline matches the member
                            // stored as "Steve", and from here on the stored spelling is used for
                            // the membership check and the kick.
                            if (offlinePlayer == null) {
                                offlinePlayer = clan.getMembers()
                                        .stream()
                                        .map(member -> Optional.<OfflinePlayer>ofNullable(Bukkit.getPlayerExact(member)).orElse(Bukkit.getOfflinePlayer(member)))
                                        .filter(member -> member.getName().equalsIgnoreCase(targetName))
                                        .findFirst().orElse(null);

                                if (offlinePlayer == null) {
                                    source.sendMessage(lang.getString("clan-admin.kick.player-not-founded").replace("%player_name%", targetName));
                                    click.getWhoClicked().closeInventory();
                                    return;
                                }
                            }

                            // An exact online match from the first lookup is still rejected here
                            // if that player is not in this clan.
                            if (!clan.getMembers().contains(offlinePlayer.getName())) {
                                source.sendMessage(lang.getString("clan-admin.kick.player-is-not-member").replace("%player_name%", offlinePlayer.getName()));
                                click.getWhoClicked().closeInventory();
                                return;
                            }

                            // The kick is refused when the target is the clan's owner.
                            if (offlinePlayer.getName().equals(clan.getOwner())) {
                                source.sendMessage(lang.getString("clan-admin.kick.cant-kick-owner"));
                                click.getWhoClicked().closeInventory();
                                return;
                            }

                            // Uses the resolved name, so the stored spelling of the member is
                            // removed, not the typed one.
                            clan.kickMember(offlinePlayer.getName());

                            // Only a ClanPlayer the player manager returns has its clan cleared;
                            // when it returns null this step is skipped.
                            ClanPlayer kicked = playerManager.getPlayer(offlinePlayer.getName());
                            if (kicked != null) {
                                kicked.setClan(null);
                            }

                            // Online targets were resolved through Bukkit.getPlayerExact, so the cast
                            // to Player holds. Only online players get the message and have their
                            // glow dropped.
                            if (offlinePlayer.isOnline()) {
                                ((Player) offlinePlayer).sendMessage(lang.getString("clan-admin.kick.message-to-kicked"));
                                
                                glowUpdater.dropPlayer((Player) offlinePlayer, clan);
                            }

                            // Sent after the kick, using the resolved name.
                            clan.sendMessage(lang.getString("clan-admin.kick.message-to-clan").replace("%player_name%", offlinePlayer.getName()));

                            click.getWhoClicked().closeInventory();
                            return;
                        }

                        // Non-admin path: the clicker's ClanPlayer supplies the clan used for
                        // target lookup, the membership check and the permission check.
                        ClanPlayer clanPlayer = playerManager.getPlayer(click.getWhoClicked().getName());

                        OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(targetName);

                        if (offlinePlayer == null) {
                            // Same two-step lookup as the admin path, but over the members of the
                            // clicker's clan.
                            offlinePlayer = clanPlayer.getClan().getMembers()
                                    .stream()
                                    .map(member -> Optional.<OfflinePlayer>ofNullable(Bukkit.getPlayerExact(member)).orElse(Bukkit.getOfflinePlayer(member)))
                                    .filter(member -> member.getName().equalsIgnoreCase(targetName))
                                    .findFirst().orElse(null);

                            if (offlinePlayer == null) {
                                source.sendMessage(lang.getString("command.clan.kick.player-not-founded").replace("%player_name%", targetName));
                                click.getWhoClicked().closeInventory();
                                return;
                            }
                        }

                        // Membership is checked against the clicker's clan, not the clan passed to
                        // create.
                        if (!clanPlayer.getClan().getMembers().contains(offlinePlayer.getName())) {
                            source.sendMessage(lang.getString("command.clan.kick.player-is-not-member").replace("%player_name%", offlinePlayer.getName()));
                            click.getWhoClicked().closeInventory();
                            return;
                        }

                        // The permission is checked only after the target is resolved, so an
                        // unknown target reports not-found even to a clicker without KICK_MEMBERS.
                        if (!playerManager.getPlayer(click.getWhoClicked().getName()).hasPermission(ClanPermission.KICK_MEMBERS)) {
                            source.sendMessage(lang.getString("command.clan.kick.no-perm"));
                            click.getWhoClicked().closeInventory();
                            return;
                        }

                        if (offlinePlayer.getName().equals(clanPlayer.getClanId())) {
                            source.sendMessage(lang.getString("command.clan.kick.cant-kick-owner"));
                            click.getWhoClicked().closeInventory();
                            return;
                        }

                        // The member is removed from the clan passed to create, and the clan
                        // message below goes to that clan as well.
                        clan.kickMember(offlinePlayer.getName());

                        ClanPlayer kicked = playerManager.getPlayer(offlinePlayer.getName());
                        if (kicked != null) {
                            kicked.setClan(null);
                        }

                        // As in the admin path, only an online target gets the message and has its
                        // glow dropped.
                        if (offlinePlayer.isOnline()) {
                            ((Player) offlinePlayer).sendMessage(lang.getString("command.clan.kick.message-to-kicked"));

                            glowUpdater.dropPlayer((Player) offlinePlayer, clan);
                        }

                        clan.sendMessage(lang.getString("command.clan.kick.message-to-clan").replace("%player_name%", offlinePlayer.getName()));

                        click.getWhoClicked().closeInventory();
                    }
                }
            });

            if (clickSound != null)
                menuItem.clickSound(clickSound);

            menu.setItem(slot , menuItem);
        });
        return menu;
    }

    /**
     * NONE items get a click handler that matches no case, so clicking them does nothing.
     */
    public static enum Action {
        NONE , ACCEPT , DENY
    }
}
