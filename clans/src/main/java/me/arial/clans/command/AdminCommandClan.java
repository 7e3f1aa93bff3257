/*
 * Handles the "clan-admin" command and its tab completion for senders with "clans.admin", letting
 * an admin inspect and change any clan by its color-stripped name. onCommand checks the permission
 * and dispatches on the first argument. For "control" it finds the clan by scanning every stored
 * name through the DAO, blocks until the lookup finishes, then passes the player, the clan and the
 * full argument array to the handler chosen by the third argument. Each handler first checks for
 * an exact argument count and sends its help line if the count differs. reload swaps every
 * collaborator and the money format and pushes the new managers and executor into the nested
 * completer, which repeats the same clan lookup to suggest names, subcommands, homes and players.
 */
package me.arial.clans.command;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.misc.ColorParser;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.ClansPlugin;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.menu.ClanKickConfirmationMenu;
import me.arial.clans.menu.ClanMenuManager;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jdbi.v3.core.async.JdbiExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor binds this instance to "clan-admin", so creating it wires the command, and later
 * configuration changes go through reload rather than through a new instance.
 */
public class AdminCommandClan implements CommandExecutor {

    private Plugin plugin;
    private LangConfig lang;
    private ClansConfig config;
    private ClanPlayerManager playerManager;
    private ClanManager clanManager;
    private ClanMenuManager clanMenuManager;
    private Economy economy;
    private Map<UUID, Map<UUID, Map<UUID, Runnable>>> invites;
    private GlowUpdater glowUpdater;
    /**
     * Runs DAO work off the calling thread; several paths below block on its results with join,
     * and the info report nests a second executor call inside the first.
     */
    private JdbiExecutor executor;
    private ClanKickConfirmationMenu kickConfirmation;
    /**
     * Formats money amounts with the pattern from the language file and English symbols, so
     * grouping and decimal marks do not follow the server's default locale.
     */
    private DecimalFormat decimalFormat;
    /**
     * Created once in the constructor and kept across reloads, because it is the instance already
     * bound to the command; reload only replaces its dependencies.
     */
    private AdminCommandClanTabCompleter adminCommandClanTabCompleter;

    public AdminCommandClan(JavaPlugin plugin, LangConfig langConfig, ClansConfig clansConfig, ClanPlayerManager playerManager, ClanManager clanManager, ClanMenuManager clanMenuManager, Economy economy, GlowUpdater glowUpdater, JdbiExecutor executor, ClanKickConfirmationMenu kickConfirmation) {
        this.plugin = plugin;
        this.lang = langConfig;
        this.config = clansConfig;
        this.playerManager = playerManager;
        this.clanManager = clanManager;
        this.clanMenuManager = clanMenuManager;
        this.economy = economy;
        this.invites = new HashMap<>();
        this.glowUpdater = glowUpdater;
        this.executor = executor;
        this.kickConfirmation = kickConfirmation;
        // Built from lang, so the assignment of lang above must come first.
        this.decimalFormat = new DecimalFormat(lang.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        this.adminCommandClanTabCompleter = new AdminCommandClanTabCompleter(playerManager, clanManager, executor);
        // The executor and the completer are bound to the same command, and each performs its own
        // "clans.admin" check.
        plugin.getCommand("clan-admin").setExecutor(this);
        plugin.getCommand("clan-admin").setTabCompleter(adminCommandClanTabCompleter);
    }

    /**
     * Replaces every dependency after a configuration reload without registering the command
     * again.
     */
    public void reload(JavaPlugin plugin, LangConfig langConfig, ClansConfig clansConfig, ClanPlayerManager playerManager, ClanManager clanManager, ClanMenuManager clanMenuManager, Economy economy, GlowUpdater glowUpdater, JdbiExecutor executor, ClanKickConfirmationMenu kickConfirmation) {
        this.plugin = plugin;
        this.lang = langConfig;
        this.config = clansConfig;
        this.playerManager = playerManager;
        this.clanManager = clanManager;
        this.clanMenuManager = clanMenuManager;
        this.economy = economy;
        this.invites = new HashMap<>();
        this.glowUpdater = glowUpdater;
        this.executor = executor;
        this.kickConfirmation = kickConfirmation;
        // Rebuilt because the pattern may have changed in the new language configuration.
        this.decimalFormat = new DecimalFormat(lang.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        this.adminCommandClanTabCompleter.reload(playerManager, clanManager, executor);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Senders without the permission get no reply; returning true keeps Bukkit from printing
        // the command's usage text.
        if (!sender.hasPermission("clans.admin")) return true;
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }
        switch (args[0]) {
            case "reload" -> {
                if (args.length != 1) {
                    sender.sendMessage(lang.getString("clan-admin.reload-usage"));
                    return true;
                }
                // Inventories are closed before the reload so no player keeps a menu open that was
                // built from the managers and configuration being replaced.
                Bukkit.getOnlinePlayers().forEach(HumanEntity::closeInventory);
                ClansPlugin.getInstance().reload();
                sender.sendMessage(lang.getString("clan-admin.reloaded"));
                return true;
            }
            case "control" -> {
                // Console senders are ignored without a message because every control handler
                // casts the sender to Player.
                if (!(sender instanceof Player)) return true;
                if (args.length < 3) {
                    sender.sendMessage(lang.getString("clan-admin.control-usage"));
                    return true;
                }
                String clanName = args[1];
                // The DAO callback runs on the executor, so the match is handed back through this
                // future; the true or false returned by the callback itself is never read.
                var completableClan = new CompletableFuture<Clan>();
                // Names are stored with color codes, so each is parsed and stripped before a
                // case-insensitive comparison with what the admin typed; the first match wins.
                executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                    for (String storedName : dao.getAllClanNames()) {
                        var strippedName = ChatColor.stripColor(ColorParser.parse(storedName));
                        if (strippedName.equalsIgnoreCase(clanName)) {
                            // getClan is itself asynchronous and is joined inside the DAO
                            // callback, so the worker waits for the clan to load before it
                            // completes the future.
                            completableClan.complete(clanManager
                                    .getClan(dao.getClanOwnerByName(storedName))
                                    .toCompletableFuture().join());
                            return true;
                        }
                    }

                    completableClan.complete(null);
                    return false;
                }).exceptionally(ex -> {
                    // A failed lookup fails the join below instead of leaving it waiting forever.
                    completableClan.completeExceptionally(ex);
                    return false;
                });
                // Blocks the calling thread until the scan finishes or fails; a failure is
                // rethrown here as a CompletionException.
                var clan = completableClan.join();
                // Null comes either from the no-match branch or from a clan lookup that produced
                // nothing.
                if (clan == null) {
                    sender.sendMessage(this.lang.getString("clan-admin.clan-not-found"));
                    return true;
                }
                // Each handler receives the whole args array, so index 3 and index 4 are the words
                // after the subcommand.
                switch (args[2]) {
                    case "menu" -> commandMenuHandler((Player) sender, clan, args);
                    case "storage" -> commandStorageHandler((Player) sender, clan, args);
                    case "invest" -> commandInvestHandler((Player) sender, clan, args);
                    case "withdraw" -> commandWithdrawHandler((Player) sender, clan, args);
                    case "home" -> commandHomeHandler((Player) sender, clan, args);
                    case "sethome" -> commandSetHomeHandler((Player) sender, clan, args);
                    case "delhome" -> commandDelHomeHandler((Player) sender, clan, args);
                    case "kick" -> commandKickHandler((Player) sender, clan, args);
                    case "prefix" -> commandPrefixHandler((Player) sender, clan, args);
                    case "rename" -> commandRenameHandler((Player) sender, clan, args);
                    case "disband" -> commandDisbandHandler((Player) sender, clan, args);
                    case "glow" -> commandGlowHandler((Player) sender, clan, args);
                    case "info" -> commandInfoHandler((Player) sender, clan, args);
                    case "pvp" -> commandPvpHandler((Player) sender, clan, args);
                    case "invite" -> commandInviteHandler((Player) sender, clan, args);
                    case "money" -> commandMoneyHandler((Player) sender, clan, args);
                    default -> sender.sendMessage(lang.getString("clan-admin.control-usage"));
                }
            }
            default -> sendUsage(sender);
        }
        return true;
    }

    /**
     * Sends each configured help line as a separate message.
     */
    private void sendUsage(CommandSender player) {
        for (String str : this.lang.getStringList("clan-admin.help")) {
            player.sendMessage(str);
        }
    }

    private void commandMenuHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(lang.getString("clan-admin.menu.help"));
            return;
        }
        clanMenuManager.createMainMenu(clan, true).open(player);
    }

    private void commandStorageHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(lang.getString("clan-admin.storage.help"));
            return;
        }
        clan.openStorage(player);
    }

    private void commandInvestHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.invest.help"));
            return;
        }
        // isDigits rejects signs and decimal points, so negative and fractional input stops here;
        // toLong gives -1 for digits beyond the range of a long. "0" passes this check and is
        // caught by the < 1 check below.
        if (!NumberUtils.isDigits(args[3]) || NumberUtils.toLong(args[3], -1) < 0) {
            player.sendMessage(this.lang.getString("clan-admin.invest.argument-is-not-number").replace("%invest%", args[3]));
            return;
        }

        // Long.valueOf cannot fail here, because the checks above leave only plain digit strings
        // within the range of a long.
        var invest = Long.valueOf(args[3]);
        if (invest < 1) {
            player.sendMessage(this.lang.getString("clan-admin.invest.argument-mast-be-positive").replace("%invest%", args[3]));
            return;
        }

        // The money comes from the admin's own economy account, not from the owner's: investing
        // 500 requires 500 in the admin's balance.
        if (!this.economy.has(player, invest)) {
            player.sendMessage(this.lang.getString("clan-admin.invest.not-enough-money").replace("%invest%", args[3]));
            return;
        }
        // Reaching the limit exactly is allowed: with a balance of 900 and a limit of 1000, 100 is
        // accepted and 101 is refused.
        if (clan.getBalance() + invest > clan.getBalanceLimit()) {
            player.sendMessage(this.lang.getString("clan-admin.invest.out-of-balance-limit").replace("%invest%", decimalFormat.format(invest)));
            player.sendMessage(this.lang.getString("clan-admin.invest.max-balance").replace("%max_balance%", decimalFormat.format(clan.getSetting().balanceLimit())));
            return;
        }

        // The admin is debited first, then the clan is credited with the same amount.
        economy.withdrawPlayer(player, invest);
        clan.invest(invest);

        clan.sendMessage(this.lang.getString("clan-admin.invest.clan-message")
                .replace("%player_name%", player.getName())
                .replace("%invest%", decimalFormat.format(invest)));
        // The balance is read after invest, so the message shows the new total.
        clan.sendMessage(this.lang.getString("clan-admin.invest.balance-message").replace("%balance%", decimalFormat.format(clan.getBalance())));
    }

    private void commandWithdrawHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.withdraw.help"));
            return;
        }

        // The input rules match invest: only a plain digit string within the range of a long gets
        // past, and "0" is refused just below.
        if (!NumberUtils.isDigits(args[3]) || NumberUtils.toLong(args[3], -1) < 0) {
            player.sendMessage(this.lang.getString("clan-admin.withdraw.argument-is-not-number").replace("%withdraw%", args[3]));
            return;
        }

        var withdraw = Long.valueOf(args[3]);
        if (withdraw < 1) {
            player.sendMessage(this.lang.getString("clan-admin.withdraw.argument-mast-be-positive").replace("%withdraw%", args[3]));
            return;
        }

        // Taking the whole balance is allowed: a balance of 300 accepts 300 and refuses 301.
        if (clan.getBalance() < withdraw) {
            player.sendMessage(this.lang.getString("clan-admin.withdraw.not-enough-money").replace("%withdraw%", args[3]));
            return;
        }

        // The admin, not the clan owner, receives the money taken out of the clan's balance.
        economy.depositPlayer(player, withdraw);
        clan.withdraw(withdraw);

        clan.sendMessage(this.lang.getString("clan-admin.withdraw.clan-message")
                .replace("%player_name%", player.getName())
                .replace("%withdraw%", decimalFormat.format(withdraw)));
    }

    private void commandHomeHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.home.help"));
            return;
        }
        // Home names are matched exactly as typed; the tab completer offers the stored names.
        if (!clan.hasHome(args[3])) {
            player.sendMessage(this.lang.getString("clan-admin.home.not-exists").replace("%home_name%", args[3]));
            return;
        }

        var homeLocation = clan.getHome(args[3]);

        player.teleport(homeLocation);
        player.sendMessage(this.lang.getString("clan-admin.home.success").replace("%home_name%", args[3]));
    }

    private void commandSetHomeHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.set-home.help"));
            return;
        }

        // WorldGuard regions at the admin's block position decide whether a home may be set;
        // outside every region no membership is needed.
        var playerLocation = player.getLocation();
        var localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        var regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()))
                .getApplicableRegions(BlockVector3.at(playerLocation.getX(), playerLocation.getY(), playerLocation.getZ()))
                .getRegions();
        // inside a region the player must be a member of at least one of them
        if (regions.size() > 0) {
            // One membership is enough, so where a region the admin belongs to overlaps one they
            // don't, the check still passes.
            var playerRegion = regions.stream().filter(region -> region.isMember(localPlayer)).findAny().orElse(null);
            if (playerRegion == null) {
                player.sendMessage(this.lang.getString("clan-admin.set-home.not-region-member"));
                return;
            }
        }

        // A null result is treated below as a new home name, both for the limit check and for the
        // old-location message.
        var oldLocation = clan.getHome(args[3]);

        // overwriting an existing home does not count towards the limit
        if ((oldLocation == null ? clan.getAvailableClanHomeNames().size() : clan.getAvailableClanHomeNames().size() - 1) >= clan.getSetting().homeCount()) {
            player.sendMessage(this.lang.getString("clan-admin.set-home.out-of-homes"));
            return;
        }

        // When the name already exists, its stored location is replaced by the admin's current
        // position.
        clan.addHome(args[3], player.getLocation());

        clan.sendMessage(this.lang.getString("clan-admin.set-home.clan-message").replace("%home_name%", args[3]));
        // Only an overwrite reports where the previous home was, as block coordinates.
        if (oldLocation != null) {
            clan.sendMessage(this.lang.getString("clan-admin.set-home.old-location")
                    .replace("%x%", String.valueOf(oldLocation.getBlockX()))
                    .replace("%y%", String.valueOf(oldLocation.getBlockY()))
                    .replace("%z%", String.valueOf(oldLocation.getBlockZ())));
        }
    }

    private void commandDelHomeHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.del-home.help"));
            return;
        }
        // Only names in the clan's home list can be deleted; the typed name must match an entry
        // exactly.
        if (!clan.getAvailableClanHomeNames().contains(args[3])) {
            player.sendMessage(this.lang.getString("clan-admin.del-home.not-exists").replace("%home_name%", args[3]));
            return;
        }
        clan.delHome(args[3]);
        player.sendMessage(this.lang.getString("clan-admin.del-home.success").replace("%home_name%", args[3]));
    }

    private void commandKickHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.kick.help"));
            return;
        }
        // No member is removed here; the handler only opens the confirmation menu for the typed
        // name, with true passed for this admin path.
        kickConfirmation.create(clan, args[3], player, true).open(player);
    }

    private void commandPrefixHandler(Player player, Clan clan, String[] args) {
        if (args.length != 5) {
            player.sendMessage(lang.getString("clan-admin.prefix.help"));
            return;
        }
        // An online player with exactly this name is chosen first, even if they are not in this
        // clan; otherwise the clan's members are searched by name, ignoring case.
        OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(args[3]);
        if (offlinePlayer == null) {
            offlinePlayer = clan.getMembers().stream()
                    .map(member -> Optional.<OfflinePlayer>ofNullable(Bukkit.getPlayerExact(member)).orElse(Bukkit.getOfflinePlayer(member)))
                    .filter(member -> member.getName().equalsIgnoreCase(args[3]))
                    .findFirst()
                    .orElse(null);
            if (offlinePlayer == null) {
                player.sendMessage(lang.getString("clan-admin.prefix.player-not-founded")
                        .replace("%player_name%", args[3]));
                return;
            }
        }

        // The parsed, colored prefix is both stored and echoed back to the admin.
        var prefix = ColorParser.parse(args[4]);
        // An online player has a loaded clan player whose prefix is set in memory; an offline
        // player is updated directly in the database by name, asynchronously, and the success
        // message does not wait for that update.
        if (offlinePlayer.isOnline()) {
            var clanMember = playerManager.getPlayer(offlinePlayer.getName());
            clanMember.setPrefix(prefix);
        } else {
            var memberId = offlinePlayer.getName();
            executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updatePrefix(memberId, prefix));
        }

        player.sendMessage(lang.getString("clan-admin.prefix.success")
                .replace("%player_name%", offlinePlayer.getName())
                .replace("%prefix%", prefix));
    }

    /**
     * Refunds the clan balance to the owner, removes glow from online members and announces the
     * disband before deleting the clan, so members still receive the message while the clan
     * exists.
     */
    public void commandDisbandHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(this.lang.getString("clan-admin.disband.help"));
            return;
        }
        // The owner receives the whole balance even when offline.
        economy.depositPlayer(Bukkit.getOfflinePlayer(clan.getOwner()), clan.getBalance());
        clan.getOnlineMembers().forEach(member -> {
            glowUpdater.dropPlayer(member, clan);
        });
        clan.sendMessage(this.lang.getString("clan-admin.disband.clan-message"));
        clanManager.deleteClan(clan.getOwner(), playerManager);
        player.sendMessage(this.lang.getString("clan-admin.disband.success"));
    }

    /**
     * Every length check uses the name with colors stripped, so color codes never count towards
     * the minimum, the clan's rename limit or the global maximum.
     */
    private void commandRenameHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(lang.getString("clan-admin.rename.help"));
            return;
        }
        var colored = ColorParser.parse(args[3]);
        var withoutColors = ChatColor.stripColor(colored);
        if (withoutColors.length() < config.getCreateMinNameLength()) {
            player.sendMessage(this.lang.getString("clan-admin.rename.name-is-short")
                    .replace("%name%", withoutColors).replace("%min_name_length%", String.valueOf(config.getCreateMinNameLength())));
            return;
        }

        // The clan's own setting can cap the name below the global maximum that is checked next.
        if (withoutColors.length() > clan.getSetting().renameNameLength()) {
            player.sendMessage(this.lang.getString("clan-admin.rename.out-of-rename-length")
                    .replace("%rename_length%", String.valueOf(clan.getSetting().renameNameLength())));
            return;
        }

        if (withoutColors.length() > config.getCreateMaxNameLength()) {
            player.sendMessage(this.lang.getString("clan-admin.rename.name-is-long")
                    .replace("%name%", withoutColors).replace("%max_name_length%", String.valueOf(config.getCreateMaxNameLength())));
            return;
        }
        // "RGB" unlocks every color; otherwise only the clan's available colors may be used
        if (!clan.getAvailableColors().contains("RGB")) {
            // Collects every code in the new name, parses the clan's allowed colors into one
            // string, extracts their codes and removes them, so only disallowed codes remain.
            var colorsInRename = getColorsOfString(colored);
            var joined = clan.getAvailableColors().stream().map(color -> ColorParser.parse(color)).collect(Collectors.joining(""));
            var availableColors = getColorsOfString(joined);
            colorsInRename.removeAll(availableColors);
            if (colorsInRename.size() > 0) {
                var unavailableColors = colorsInRename
                        .stream()
                        .filter(Objects::nonNull)
                        .map(color -> color.toString().replace(String.valueOf('§'), ""))
                        .collect(Collectors.joining(" "));
                player.sendMessage(this.lang.getString("clan-admin.rename.unavailable-colors").replace("%unavailable_colors%", unavailableColors));
                return;
            }
        }

        // The new name must not equal any stored name once both are color-stripped and compared
        // without regard to case.
        executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            for (String clanName : dao.getAllClanNames()) {
                var strippedName = ChatColor.stripColor(ColorParser.parse(clanName));
                if (strippedName.equalsIgnoreCase(withoutColors)) return true;
            }
            return false;
        }).thenAccept(nameExists -> {
            if (nameExists) {
                player.sendMessage(this.lang.getString("clan-admin.rename.already-exists").replace("%clan_name%", colored));
            } else {
                clan.setName(colored);
                clan.sendMessage(this.lang.getString("clan-admin.rename.clan-message").replace("%clan_name%", colored));
                player.sendMessage(this.lang.getString("clan-admin.rename.success").replace("%clan_name%", colored));
            }
        });
    }

    private void commandGlowHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(lang.getString("clan-admin.glow.help"));
            return;
        }
        // The clan's flag always toggles, but the visible glow is refreshed only when the clan's
        // setting grants glow access.
        clan.setGlow(!clan.isGlow());
        if (clan.getSetting().glowAccess()) {
            glowUpdater.updateClanGlow(clan);
        }
        // The message key is built from the new state, either "enabled" or "disabled".
        player.sendMessage(this.lang.getString("clan-admin.glow." + (clan.isGlow() ? "enabled" : "disabled")));
    }

    private void commandInfoHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(this.lang.getString("clan-admin.info.help"));
            return;
        }

        // The whole report is built inside a single DAO call: the top place comes from the DAO,
        // and each member's prefix comes from a nested executor call that is joined at once, so
        // the report waits for every prefix.
        executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            var lines = lang.getStringList("clan-admin.info.lines");
            var send = new ArrayList<String>();
            // The clan's place in the top list is looked up by its owner.
            int place = dao.getTop(clan.getOwner()).top();
            String members = clan.getMembers().stream()
                    .map(Bukkit::getOfflinePlayer)
                    .map(offlinePlayer -> {
                        var prefix = executor.withExtension(ClansDao.DAO_CLASS.clazz, playerDao ->
                                playerDao.getPrefix(offlinePlayer.getName())).toCompletableFuture().join();
                        // A member with no stored prefix gets the owner default or the member
                        // default, chosen by comparing the member's name with the owner.
                        prefix = Optional.ofNullable(prefix).orElse(clan.getOwner().equals(offlinePlayer.getName()) ?
                                lang.getString("clan.prefix.default-owner-value") :
                                lang.getString("clan.prefix.default-value"));
                        // The gray color codes frame the prefix and the white code colors the name
                        // after it.
                        return "§7[" + prefix + "§7]§f" + offlinePlayer.getName();
                    })
                    .collect(Collectors.joining(", "));
            lines.forEach(line -> send.add(line
                    .replace("%clan_name%", clan.getName())
                    .replace("%clan_owner%", Bukkit.getOfflinePlayer(clan.getOwner()).getName())
                    .replace("%clan_top_place%", String.valueOf(place))
                    .replace("%clan_lvl%", String.valueOf(clan.getSetting().lvl()))
                    .replace("%clan_balance%", decimalFormat.format(clan.getBalance()))
                    .replace("%clan_exp%", String.valueOf(clan.getExp()))
                    .replace("%clan_members%", members)));
            return send;
        }).thenAccept(send -> send.forEach(line -> player.sendMessage(line)));
    }

    private void commandPvpHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(this.lang.getString("clan-admin.pvp.help"));
            return;
        }
        // Toggles ally damage, and the reply reports the new state.
        clan.setAllyDamage(!clan.isAllyDamage());
        if (clan.isAllyDamage()) player.sendMessage(this.lang.getString("clan-admin.pvp.enabled"));
        else player.sendMessage(this.lang.getString("clan-admin.pvp.disabled"));
    }

    private void commandInviteHandler(Player player, Clan clan, String[] args) {
        if (args.length != 4) {
            player.sendMessage(this.lang.getString("clan-admin.invite.help"));
            return;
        }
        // Bukkit.getPlayer can match an online player by the start of their name, so the invited
        // player's name may be longer than the text typed.
        var invited = Bukkit.getPlayer(args[3]);
        if (invited == null || !invited.isOnline()) {
            player.sendMessage(lang.getString("clan-admin.invite.player-not-founded").replace("%player_name%", args[3]));
            return;
        }

        // A player who already belongs to a clan cannot be added.
        var invitedClanPlayer = playerManager.getPlayer(invited);
        if (invitedClanPlayer.hasClan()) {
            player.sendMessage(this.lang.getString("clan-admin.invite.player-has-clan"));
            return;
        }

        // A full clan refuses the invite: with 10 of 10 members nothing is added.
        if (clan.getMembers().size() >= clan.getMaxMembers()) {
            player.sendMessage(this.lang.getString("clan-admin.invite.max-members"));
            return;
        }

        // Admin invites skip any acceptance step: the player is added at once and announced with
        // the usual accept message.
        clan.addMember(invitedClanPlayer.getName());
        clan.sendMessage(lang.getString("invite.accept-clan-message")
                .replace("%player_name%", invited.getName()));
        // After adding the member, the handler links the player to the clan and applies the clan's
        // glow to them.
        invitedClanPlayer.setClan(clan);
        glowUpdater.freshPlayer(invited, clan);
    }

    private void commandMoneyHandler(Player player, Clan clan, String[] args) {
        if (args.length != 3) {
            player.sendMessage(this.lang.getString("clan-admin.money.help"));
            return;
        }
        // Shows the current balance and the limit from the clan's setting.
        player.sendMessage(this.lang.getString("clan-admin.money.success").replace("%balance%", decimalFormat.format(clan.getBalance())));
        player.sendMessage(this.lang.getString("clan-admin.money.max-balance").replace("%max_balance%", decimalFormat.format(clan.getSetting().balanceLimit())));
    }

    /**
     * Returns each color or format code that follows a section sign; a trailing section sign with
     * nothing after it is ignored, and an unknown code character adds null. For example, "§aHi§lX"
     * gives green and bold.
     */
    private Set<ChatColor> getColorsOfString(String string) {
        var colors = new HashSet<ChatColor>();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '§' && i + 1 < string.length()) {
                char key = string.charAt(i + 1);
                colors.add(ChatColor.getByChar(key));
            }
        }
        return colors;
    }

    /**
     * Suggests completions for the same argument layout onCommand expects, repeating its blocking
     * clan lookup for the fourth word.
     */
    private static class AdminCommandClanTabCompleter implements TabCompleter {

        private ClanPlayerManager playerManager;
        private ClanManager clanManager;
        private JdbiExecutor executor;

        public AdminCommandClanTabCompleter(ClanPlayerManager playerManager, ClanManager clanManager, JdbiExecutor executor) {
            this.playerManager = playerManager;
            this.clanManager = clanManager;
            this.executor = executor;
        }

        public void reload(ClanPlayerManager playerManager, ClanManager clanManager, JdbiExecutor executor) {
            this.playerManager = playerManager;
            this.clanManager = clanManager;
            this.executor = executor;
        }

        @Nullable
        @Override
        public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
            // Senders that are not players, and players without the permission, get no
            // suggestions.
            if (!(sender instanceof Player player)) return Collections.emptyList();
            if (!player.hasPermission("clans.admin")) return Collections.emptyList();
            var availableCommands = new ArrayList<String>();
            switch (args.length) {
                case 1 -> availableCommands.addAll(List.of("reload", "control"));
                case 2 -> {
                    if (!args[0].equals("control")) return Collections.emptyList();
                    // Suggests every clan name with colors stripped, since that is the form the
                    // control lookup matches; completion blocks until the DAO returns.
                    var listCompletableFuture = new CompletableFuture<List<String>>();
                    executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                        var list = new ArrayList<String>();
                        for (String storedName : dao.getAllClanNames()) {
                            var strippedName = ChatColor.stripColor(ColorParser.parse(storedName));
                            list.add(strippedName);
                        }

                        listCompletableFuture.complete(list);

                        return true;
                    }).exceptionally(ex -> {
                        listCompletableFuture.completeExceptionally(ex);
                        return false;
                    });
                    // A DAO failure is rethrown from this join, so no suggestions are returned.
                    availableCommands.addAll(listCompletableFuture.join());
                }
                case 3 -> {
                    if (!args[0].equals("control")) return Collections.emptyList();
                    availableCommands.addAll(List.of("menu", "money", "withdraw", "invest", "storage", "home",
                            "sethome", "delhome", "invite", "kick", "prefix", "rename", "disband", "glow", "info", "pvp"));
                }
                // Suggestions for the fourth word need the clan, which is found the same way as in
                // onCommand; an unknown clan yields the empty list.
                case 4 -> {
                    if (!args[0].equals("control")) return Collections.emptyList();
                    String clanName = args[1];
                    var completableClan = new CompletableFuture<Clan>();
                    executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
                        for (String storedName : dao.getAllClanNames()) {
                            var strippedName = ChatColor.stripColor(ColorParser.parse(storedName));
                            if (strippedName.equalsIgnoreCase(clanName)) {
                                completableClan.complete(clanManager
                                        .getClan(dao.getClanOwnerByName(storedName))
                                        .toCompletableFuture().join());
                                return true;
                            }
                        }

                        completableClan.complete(null);
                        return false;
                    }).exceptionally(ex -> {
                        completableClan.completeExceptionally(ex);
                        return false;
                    });
                    var clan = completableClan.join();
                    if (clan == null) return availableCommands;
                    switch (args[2]) {
                        case "home", "delhome" -> {
                            // Home and delhome both offer the clan's current home names.
                            List<String> availableHomes = clan.getAvailableClanHomeNames().stream().toList();
                            availableCommands.addAll(availableHomes);
                            return availableCommands;
                        }
                        case "invite" -> {
                            // Only online players who have a loaded clan player and no clan are
                            // offered, which mirrors the invite handler's check.
                            var availableInvitePlayers = Bukkit.getOnlinePlayers()
                                    .stream()
                                    .filter(onlinePlayer -> {
                                        var onlineClanPlayer = playerManager.getPlayer(onlinePlayer);
                                        return onlineClanPlayer != null && !onlineClanPlayer.hasClan();
                                    })
                                    .map(OfflinePlayer::getName).collect(Collectors.toList());
                            availableCommands.addAll(availableInvitePlayers);
                            return availableCommands;
                        }
                        case "kick" -> {
                            // Members are listed by name, with online players resolved directly
                            // and others through their offline profile.
                            var membersList = clan.getMembers().stream().map(id -> {
                                OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(id);
                                if (offlinePlayer == null) {
                                    offlinePlayer = Bukkit.getOfflinePlayer(id);
                                }
                                return offlinePlayer.getName();
                            }).collect(Collectors.toList());
                            availableCommands.addAll(membersList);
                            return availableCommands;
                        }
                        case "prefix" -> {
                        }
                        default -> {
                            return availableCommands;
                        }
                    }
                    // For "prefix", execution reaches this point and the names of the clan's
                    // members are added.
                    var names = clan.getMembers().stream().map(Bukkit::getOfflinePlayer).map(OfflinePlayer::getName).collect(Collectors.toList());
                    availableCommands.addAll(names);
                }
            }
            // Suggestions are returned without filtering by what has been typed so far.
            return availableCommands;
        }
    }

}
