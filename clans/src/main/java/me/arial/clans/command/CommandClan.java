/*
 * Handles the player-only /clan command: onCommand picks a handler by the first argument, and each
 * handler checks the argument count, clan membership, clan permission and a config switch before
 * it acts and replies with text from the language config. Disband and leave take two steps: the
 * first subcommand sends a clickable prompt whose buttons run the matching confirm or abort
 * subcommand. Invitations live in the in-memory invites map as callbacks that inviteaccept runs
 * and that a delayed task clears after a minute. Name checks, the top list and the info list read
 * through the JdbiExecutor and reply when the future completes. The nested tab completer suggests
 * arguments behind the same permission gates, and reload swaps every dependency in both objects
 * without registering the command again.
 */
package me.arial.clans.command;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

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
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanPermission;
import me.arial.api.misc.ColorParser;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.TopEntry;
import me.arial.clans.menu.ClanKickConfirmationMenu;
import me.arial.clans.menu.ClanMenuManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;
import org.jdbi.v3.core.async.JdbiExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static me.arial.api.clan.ClanPermission.ADD_HOME_POINT;
import static me.arial.api.clan.ClanPermission.CHANGE_CLAN_NAME;
import static me.arial.api.clan.ClanPermission.CHANGE_PREFIX;
import static me.arial.api.clan.ClanPermission.CHECK_BALANCE;
import static me.arial.api.clan.ClanPermission.DEPOSIT_MONEY;
import static me.arial.api.clan.ClanPermission.INVITE_MEMBERS;
import static me.arial.api.clan.ClanPermission.KICK_MEMBERS;
import static me.arial.api.clan.ClanPermission.REMOVE_HOME_POINT;
import static me.arial.api.clan.ClanPermission.TOGGLE_PVP_MODE;
import static me.arial.api.clan.ClanPermission.USE_INVENTORY;
import static me.arial.api.clan.ClanPermission.WITHDRAW_MONEY;

public class CommandClan implements CommandExecutor {
    private Plugin plugin;
    private LangConfig lang;
    private ClansConfig config;
    private ClanPlayerManager playerManager;
    private ClanManager clanManager;
    private ClanMenuManager clanMenuManager;
    private Economy economy;
    /**
     * Pending invitations, nested as clan id, then inviter name, then invited player name, then
     * the callback that adds the invited player. A null callback marks an invite that was used,
     * denied or expired, and createInvite treats a null slot as free to invite again.
     */
    private Map<String, Map<String, Map<String, Runnable>>> invites;
    private GlowUpdater glowUpdater;
    private JdbiExecutor executor;
    private ClanKickConfirmationMenu kickConfirmation;
    /**
     * Formats balances and amounts with the pattern from the language config; English symbols keep
     * the decimal and grouping characters the same whatever the server's default locale is.
     */
    private DecimalFormat decimalFormat;

    /**
     * Kept as a field so reload can hand the new dependencies to the same completer instead of
     * registering a new one.
     */
    private CommandClanTabCompleter commandClanTabCompleter;

    /**
     * Stores the dependencies and registers this object as executor and the nested class as tab
     * completer for "clan". getCommand returns null for a command missing from the plugin
     * description, so "clan" has to be declared there.
     */
    public CommandClan(JavaPlugin plugin, LangConfig langConfig, ClansConfig clansConfig, ClanPlayerManager playerManager,
                       ClanManager clanManager, ClanMenuManager clanMenuManager,
                       Economy economy, GlowUpdater glowUpdater, JdbiExecutor executor, ClanKickConfirmationMenu kickConfirmation) {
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

        // Built once per configuration, because the pattern string comes from the language config
        // and only changes when reload runs.
        this.decimalFormat = new DecimalFormat(langConfig.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));


        this.commandClanTabCompleter = new CommandClanTabCompleter(playerManager, clansConfig);
        plugin.getCommand("clan").setExecutor(this);
        plugin.getCommand("clan").setTabCompleter(this.commandClanTabCompleter);
    }

    /**
     * Takes the same arguments as the constructor and replaces every field, but leaves the command
     * registration as it is. The fresh invites map drops every pending invitation, so accept or
     * deny clicks from before the reload find no entry and do nothing.
     */
    public void reload(JavaPlugin plugin, LangConfig langConfig, ClansConfig clansConfig, ClanPlayerManager playerManager,
                       ClanManager clanManager, ClanMenuManager clanMenuManager,
                       Economy economy, GlowUpdater glowUpdater, JdbiExecutor executor, ClanKickConfirmationMenu kickConfirmation) {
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

        this.decimalFormat = new DecimalFormat(langConfig.decimalFormat(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        // The completer is updated in place so that it sees the new player manager and config as
        // well.
        this.commandClanTabCompleter.reload(playerManager, clansConfig);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Console and command blocks get no reply at all; returning true keeps Bukkit from
        // printing the usage text from the plugin description.
        if (!(sender instanceof Player)) {
            return true;
        }
        Player player = (Player) sender;
        // Every handler below receives this wrapper, and its hasClan, getClan and hasPermission
        // answers decide most branches.
        ClanPlayer clanPlayer = playerManager.getPlayer(player);

        if (args.length == 0) {
            sendUsage(player, clanPlayer);
            return true;
        }

        // Subcommand names match exactly and are case-sensitive. The confirm, abort, inviteaccept
        // and invitedeny forms are normally reached through click events, but a player can also
        // type them, so their handlers check state again.
        switch (args[0]){
            case "create":
                commandCreateHandler(player, clanPlayer, args);
                break;
            case "disband":
                commandDisbandHandler(player, clanPlayer, args);
                break;
            case "disbandconfirm":
                commandDisbandConfirmHandler(player, clanPlayer);
                break;
            case "disbandabort":
                commandDisbandAbortHandler(player, clanPlayer);
                break;
            case "menu":
                commandMenuHandler(player, clanPlayer, args);
                break;
            case "sethome":
                commandSetHomeHandler(player, clanPlayer, args);
                break;
            case "delhome":
                commandDelHomeHandler(player, clanPlayer, args);
                break;
            case "home":
                commandHomeHandler(player, clanPlayer, args);
                break;
            case "money":
                commandMoneyHandler(player, clanPlayer, args);
                break;
            case "invest":
                commandInvestHandler(player, clanPlayer, args);
                break;
            case "withdraw":
                commandWithdrawHandler(player, clanPlayer, args);
                break;
            case "pvp":
                commandPvpHandler(player, clanPlayer, args);
                break;
            case "rename":
                commandRenameHandler(player, clanPlayer, args);
                break;
            case "invite":
                commandInviteHandler(player, clanPlayer, args);
                break;
            case "kick":
                commandKickHandler(player, clanPlayer, args);
                break;
            case "storage":
                commandStorageHandler(player, clanPlayer, args);
                break;
            case "leave":
                commandLeaveHandler(player, clanPlayer);
                break;
            case "leaveconfirm":
                commandLeaveConfirmHandler(player, clanPlayer);
                break;
            case "leaveabort":
                commandLeaveAbortHandler(player, clanPlayer);
                break;
            case "glow":
                commandGlowHandler(player, clanPlayer, args);
                break;
            case "top":
                commandTopHandler(player, args);
                break;
            case "info":
                commandInfoHandler(player, clanPlayer, args);
                break;
            case "prefix":
                commandPrefixHandler(player, clanPlayer, args);
                break;
            case "inviteaccept":
                inviteAcceptHandler(player, clanPlayer, args);
                break;
            case "invitedeny":
                inviteDenyHandler(player, args);
                break;
            case "locate":
                locateHandler(player, clanPlayer, args);
                break;
            default:
                sendUsage(player, clanPlayer);
                break;
        }


        // Always true, so Bukkit never adds its own usage message; each handler reports its own
        // errors.
        return true;
    }

    /**
     * Runs from the accept button of the disband prompt, but it checks ownership again because the
     * prompt itself only required membership and the command can be typed by hand. Non-owners and
     * players without a clan get the not-owner message.
     */
    private void commandDisbandConfirmHandler(Player player, ClanPlayer clanPlayer) {
        if (!clanPlayer.hasClan() || !clanPlayer.isClanOwner()) {
            player.sendMessage(lang.getString("command.clan.disband.not-owner"));
            return;
        }


        Clan clan = clanPlayer.getClan();
        // Pays the whole clan balance to the owner's economy account before the clan is deleted;
        // for example, a balance of 1500 adds 1500 to the owner.
        economy.depositPlayer(Bukkit.getOfflinePlayer(clan.getOwner()), clan.getBalance());

        // Glow is removed from each online member while the clan still exists, because dropPlayer
        // needs the clan to know what to take away.
        clan.getOnlineMembers().forEach(member -> this.glowUpdater.dropPlayer(member, clan));
        // The notice goes to the clan before deleteClan runs, while the clan still has its members
        // to send to.
        clan.sendMessage(lang.getString("command.clan.disband.clan-message"));
        clanManager.deleteClan(clan.getOwner(), playerManager);


        player.sendMessage(lang.getString("command.clan.disband.success"));
    }

    /**
     * Players without a clan, or who are not its owner, get no reply; the owner gets the abort
     * notice, and nothing else changes.
     */
    private void commandDisbandAbortHandler(Player player, ClanPlayer clanPlayer) {
        if (!clanPlayer.hasClan() || !clanPlayer.isClanOwner()) {
            return;
        }

        player.sendMessage(lang.getString("command.clan.disband.abort"));
    }

    /**
     * Expects "prefix <player> <prefix>" and needs CHANGE_PREFIX plus the prefix feature switch.
     * The target has to be a member of the executing player's clan, online or offline.
     */
    private void commandPrefixHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 3) {
            player.sendMessage(lang.getString("command.clan.prefix.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.prefix.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.CHANGE_PREFIX)) {
            player.sendMessage(lang.getString("command.clan.prefix.no-perm"));
            return;
        }
        if (!this.config.isClanPrefixEnabled()) {
            player.sendMessage(lang.getString("command.clan.prefix.disabled"));
            return;
        }

        // First tries an online player with exactly that name, and keeps them only if the clan's
        // member list contains their name, compared without case.
        OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(args[1]);
        if (offlinePlayer != null) {
            String onlineName = offlinePlayer.getName();
            boolean isMember = clanPlayer.getClan().getMembers().stream()
                    .anyMatch(member -> member.equalsIgnoreCase(onlineName));
            if (!isMember) {
                offlinePlayer = null;
            }
        }
        if (offlinePlayer == null) {
            // Otherwise maps each stored member name to the online player or, failing that, the
            // offline player, and takes the first whose name matches the argument without case;
            // for example, "steve" finds member "Steve". No match ends with the not-found message.
            offlinePlayer = clanPlayer.getClan().getMembers().stream()
                    .map(member -> Optional.<OfflinePlayer>ofNullable(Bukkit.getPlayerExact(member)).orElse(Bukkit.getOfflinePlayer(member)))
                    .filter(member -> member.getName().equalsIgnoreCase(args[1]))
                    .findFirst().orElse(null);


            if (offlinePlayer == null) {
                player.sendMessage(lang.getString("command.clan.prefix.player-not-founded").replace("%player_name%", args[1]));
                return;
            }
        }

        // The raw argument goes through ColorParser, and the parsed text is what gets stored and
        // echoed back.
        String prefix = ColorParser.parse(args[2]);
        // An online member gets the prefix on their in-memory ClanPlayer. For an offline member
        // the DAO writes it by name through the executor, and the success message below is sent
        // without waiting for that write.
        if (offlinePlayer.isOnline()) {
            ClanPlayer clanMember = playerManager.getPlayer(offlinePlayer.getName());
            clanMember.setPrefix(prefix);
        } else {
            String memberId = offlinePlayer.getName();
            this.executor.useExtension(ClansDao.DAO_CLASS.clazz, dao -> dao.updatePrefix(memberId, prefix));
        }

        player.sendMessage(lang.getString("command.clan.prefix.success")
                .replace("%player_name%", offlinePlayer.getName())
                .replace("%prefix%", prefix)
        );
    }

    /**
     * Only the bare "info" form is accepted, and it always describes the executing player's own
     * clan.
     */
    private void commandInfoHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.info.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.info.without-clan"));
            return;
        }

        // The whole text is built inside one DAO call on the executor, so the clan's place in the
        // top and every member prefix are read before anything is sent.
        this.executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            List<String> lines = lang.getStringList("command.clan.info.lines");

            List<String> send = new ArrayList<>();
            Clan clan = clanPlayer.getClan();
            // The clan's place comes from the DAO's top lookup by owner id, and top() on that
            // entry gives the number shown as the top place.
            int place = dao.getTop(clanPlayer.getClan().getOwner()).top();
            String members = clan.getMembers().stream()
                    .map(Bukkit::getOfflinePlayer)
                    .map(offlinePlayer -> {
                        // Each member's prefix is read by a separate DAO call whose future is
                        // joined right away, so the member list is built one member at a time
                        // while the outer call waits.
                        String prefix = this.executor.withExtension(ClansDao.DAO_CLASS.clazz,
                                playerDao -> playerDao.getPrefix(offlinePlayer.getName())
                        ).toCompletableFuture().join();

                        // A member with no stored prefix gets the configured owner default if
                        // their name equals the clan owner, and the ordinary default otherwise.
                        prefix = Optional.ofNullable(prefix)
                                .orElse(clan.getOwner().equals(offlinePlayer.getName()) ?
                                        lang.getString("clan.prefix.default-owner-value") : lang.getString("clan.prefix.default-value"));

                        // Each member appears as the prefix in brackets followed by the name, with
                        // legacy color codes around them, and entries are joined with ", ".
                        return "§7[" + prefix + "§7]§f" + offlinePlayer.getName();
                    }).collect(Collectors.joining(", "));

            // Every configured line gets each placeholder replaced; lines without placeholders
            // pass through unchanged, and the same member string fills each %clan_members%.
            lines.forEach(line -> {
                send.add(line.replace("%clan_name%", clan.getName())
                        .replace("%clan_owner%", Bukkit.getOfflinePlayer(clan.getOwner()).getName())
                        .replace("%clan_top_place%", String.valueOf(place))
                        .replace("%clan_lvl%", String.valueOf(clan.getSetting().lvl()))
                        .replace("%clan_balance%", this.decimalFormat.format(clan.getBalance()))
                        .replace("%clan_exp%", String.valueOf(clan.getExp()))
                        .replace("%clan_members%", members)
                );
            });
            return send;
        }).thenAccept(send -> send.forEach(line -> player.sendMessage(line)));
    }

    /**
     * Only the bare "top" form is accepted, and the config switch can turn the list off.
     */
    private void commandTopHandler(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.top.help"));
            return;
        }
        if (!this.config.isClanTopEnabled()) {
            player.sendMessage(lang.getString("command.clan.top.disabled"));
            return;
        }


        this.executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            List<String> allLines = lang.getStringList("command.clan.top.lines");
            List<String> topLines = lang.getStringList("command.clan.top.top-lines");
            List<String> send = new ArrayList<>();
            for (int i = 0; i < allLines.size(); i++) {
                String line = allLines.get(i);
                // A line that is exactly "%top%" expands into the ranked entries; every other line
                // is copied as it is, so the list can sit between header and footer lines.
                if (line.equals("%top%")) {
                    // Template j is filled with rank j + 1, so the number of top-lines sets how
                    // many ranks are shown. A rank with no clan returns null and its line is
                    // skipped: with three templates and two clans, only ranks 1 and 2 appear.
                    for (int j = 0; j < topLines.size(); j++) {
                        TopEntry topEntry = dao.getTop(j + 1);
                        if (topEntry != null) {
                            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(topEntry.ownerId());
                            String topLine = topLines.get(j)
                                    .replace("%clan_name%", topEntry.clanName())
                                    .replace("%owner_name%", offlinePlayer.getName())
                                    .replace("%total_exp%", String.valueOf(topEntry.exp()));
                            send.add(topLine);
                        }
                    }
                } else {
                    send.add(line);
                }
            }

            return send;
        }).thenAccept(send -> send.forEach(line -> player.sendMessage(line)));
    }

    /**
     * Only the bare "glow" form is accepted; any member may toggle, since no clan permission is
     * checked, as long as the feature is on.
     */
    private void commandGlowHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.glow.help"));
            return;
        }

        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.glow.without-clan"));
            return;
        }

        if (!this.config.isClanGlowEnabled()) {
            player.sendMessage(lang.getString("command.clan.glow.feature-disabled"));
            return;
        }

        // The flag flips every time, but the visible glow is only pushed to players when the
        // clan's level settings grant glow access; otherwise just the stored flag changes.
        clanPlayer.getClan().setGlow(!clanPlayer.getClan().isGlow());
        if (clanPlayer.getClan().getSetting().glowAccess()) {
            this.glowUpdater.updateClanGlow(clanPlayer.getClan());
        }


        // The reply is chosen from the new state, so it reads "enabled" after turning glow on.
        player.sendMessage(lang.getString("command.clan.glow." + (clanPlayer.getClan().isGlow() ? "enabled" : "disabled")));
    }

    /**
     * Runs from the accept button of the leave prompt. Owners are refused here rather than in the
     * prompt, and they are pointed to another way out instead.
     */
    private void commandLeaveConfirmHandler(Player player, ClanPlayer clanPlayer) {
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.leave.without-clan"));
            return;
        }
        if (clanPlayer.isClanOwner()) {
            player.sendMessage(lang.getString("command.clan.leave.is-clan-owner"));
            player.sendMessage(lang.getString("command.clan.leave.is-clan-owner-solution"));
            return;
        }


        // The clan is kept in a local first, because setClan(null) below clears it on the player
        // while dropPlayer still needs it.
        Clan playerClan = clanPlayer.getClan();
        // Membership is removed from the clan's own list and from the player's wrapper separately;
        // both are needed so neither side still links the two.
        clanPlayer.getClan().kickMember(player.getName());
        clanPlayer.getClan().sendMessage(lang.getString("command.clan.leave.clan-message").replace("%player_name%", player.getName()));
        clanPlayer.setClan(null);
        this.glowUpdater.dropPlayer(player, playerClan);
        player.sendMessage(lang.getString("command.clan.leave.success"));
    }

    /**
     * Only confirms that the leave was cancelled; the clan is not touched.
     */
    private void commandLeaveAbortHandler(Player player, ClanPlayer clanPlayer) {
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.leave.without-clan"));
            return;
        }
        player.sendMessage(lang.getString("command.clan.leave.abort"));
    }

    /**
     * First step of leaving: checks membership and the config switch, then sends a prompt whose
     * buttons run leaveconfirm or leaveabort. Owners get through this step and are refused on
     * confirm.
     */
    private void commandLeaveHandler(Player player, ClanPlayer clanPlayer) {
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.leave.without-clan"));
            return;
        }
        if (!this.config.isClanLeaveEnabled()) {
            player.sendMessage(lang.getString("command.clan.leave.disabled"));
            return;
        }

        player.sendMessage(lang.getString("command.clan.leave.confirm"));

        // The prompt is built from five language parts, and only the accept and deny parts carry
        // RUN_COMMAND click events, so the text around them stays plain.
        Component component = lang.getComponent("command.clan.leave.clickable.1")
                .append(lang.getComponent("command.clan.leave.clickable.accept")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/clan leaveconfirm")))
                .append(lang.getComponent("command.clan.leave.clickable.2"))
                .append(lang.getComponent("command.clan.leave.clickable.deny")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/clan leaveabort")))
                .append(lang.getComponent("command.clan.leave.clickable.3"));

        player.sendMessage(component);
    }

    /**
     * Opens the clan's shared storage for the player after the argument, membership, USE_INVENTORY
     * and feature checks.
     */
    private void commandStorageHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.storage.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.storage.without-clan"));
            return;
        }

        if (!clanPlayer.hasPermission(USE_INVENTORY)) {
            player.sendMessage(lang.getString("command.clan.storage.no-perm"));
            return;
        }

        if (!this.config.isClanStorageEnabled()) {
            player.sendMessage(lang.getString("command.clan.storage.disabled"));
            return;
        }

        clanPlayer.getClan().openStorage(player);
    }

    /**
     * Expects "create <name>". The cheap checks (argument count, no current clan, enough money,
     * name length) run first on the calling thread, then name uniqueness is read from the
     * database, and the final checks, payment and creation run back on the server thread.
     */
    private void commandCreateHandler(Player player, ClanPlayer clanPlayer, String[] cmdArgs) {
        if (cmdArgs.length != 2) {
            // The help text gets the configured creation price filled into %create_price%.
            player.sendMessage(lang.getString("command.clan.create.help", text -> {
                return text.replace("%create_price%", String.valueOf(this.config.getCreatePrice()));
            }));

            return;
        }

        if (clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.create.with-clan"));
            return;
        }

        if (!this.economy.has(player, this.config.getCreatePrice())) {
            player.sendMessage(lang.getString("command.clan.create.not-enough-money"));
            return;
        }

        // Colors are parsed and then stripped, so length and uniqueness count only visible
        // characters; a name of color codes around "Red" counts as 3. The stripped text is also
        // the name the clan is created with, so new clans carry no colors.
        String clanName = ChatColor.stripColor(ColorParser.parse(cmdArgs[1]));

        // Both bounds are inclusive: with a minimum of 3 and a maximum of 16, names of 3 to 16
        // visible characters pass.
        if (clanName.length() < this.config.getCreateMinNameLength()) {
            player.sendMessage(lang.getString("command.clan.create.name-is-short")
                    .replace("%name%", clanName)
                    .replace("%min_name_length%", String.valueOf(this.config.getCreateMinNameLength()))
            );
            return;
        }

        if (clanName.length() > this.config.getCreateMaxNameLength()) {
            player.sendMessage(lang.getString("command.clan.create.name-is-long")
                    .replace("%name%", clanName)
                    .replace("%max_name_length%", String.valueOf(this.config.getCreateMaxNameLength()))
            );
            return;
        }

        // Each stored name is parsed and stripped the same way and compared without case, so a
        // stored colored "RED" blocks "red".
        this.executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            for (String storedName : dao.getAllClanNames()) {
                String strippedName = ChatColor.stripColor(ColorParser.parse(storedName));
                if (strippedName.equalsIgnoreCase(clanName)) {
                    return true;
                }
            }

            return false;
        }).thenAccept(nameExists -> Bukkit.getScheduler().runTask(plugin, () -> {
            // Back on the server thread; the player may have joined a clan or spent the money
            // while the names were read.
            if (nameExists) {
                player.sendMessage(lang.getString("command.clan.create.already-exists").replace("%clan_name%", clanName));

            } else {
                // The feature switch is checked only after the database read, so a disabled
                // feature still costs one name lookup before the refusal.
                if (!this.config.isClanCreateEnabled()) {
                    player.sendMessage(lang.getString("command.clan.create.disabled"));
                    return;
                }
                if (clanPlayer.hasClan()) {
                    player.sendMessage(lang.getString("command.clan.create.with-clan"));
                    return;
                }
                // The withdrawal's own transaction result decides here; the earlier has check only
                // avoided the database read for players who were plainly too poor.
                if (!this.economy.withdrawPlayer(player, this.config.getCreatePrice()).transactionSuccess()) {
                    player.sendMessage(lang.getString("command.clan.create.not-enough-money"));
                    return;
                }
                // Creation is joined on the server thread, so the clan object exists before the
                // owner is added as its first member and linked to it.
                Clan clan = this.clanManager.createClan(player.getName(), clanName).toCompletableFuture().join();
                clan.addMember(clanPlayer.getName());
                clanPlayer.setClan(clan);

                player.sendMessage(lang.getString("command.clan.create.success").replace("%clan_name%", clanName));
            }
        }));
    }

    /**
     * First step of disbanding: sends a prompt whose buttons run disbandconfirm or disbandabort.
     * Any member passes this step, and the confirm step refuses non-owners.
     */
    public void commandDisbandHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.disband.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.disband.without-clan"));
            return;
        }
        if (!this.config.isClanDisbandEnabled()) {
            player.sendMessage(lang.getString("command.clan.disband.disabled"));
            return;
        }

        player.sendMessage(lang.getString("command.clan.disband.confirm"));

        // Built the same way as the leave prompt: five language parts, with click events only on
        // the accept and deny parts.
        Component component = lang.getComponent("command.clan.disband.clickable.1")
                .append(lang.getComponent("command.clan.disband.clickable.accept")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/clan disbandconfirm")))
                .append(lang.getComponent("command.clan.disband.clickable.2"))
                .append(lang.getComponent("command.clan.disband.clickable.deny")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/clan disbandabort")))
                .append(lang.getComponent("command.clan.disband.clickable.3"));

        player.sendMessage(component);
    }

    /**
     * Opens the main clan menu for the player; only the argument count and membership are checked
     * here.
     */
    private void commandMenuHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.menu.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.menu.without-clan"));
            return;
        }

        this.clanMenuManager.createMainMenu(clanPlayer.getClan(), false).open(player);
    }

    /**
     * Expects "sethome <name>" and needs ADD_HOME_POINT plus the feature switch. The region check
     * and the home limit below must both pass before the home is stored.
     */
    private void commandSetHomeHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.set-home.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.set-home.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ADD_HOME_POINT)) {
            player.sendMessage(lang.getString("command.clan.set-home.no-perm"));
            return;
        }
        if (!this.config.isClanSetHomeEnabled()) {
            player.sendMessage(lang.getString("command.clan.set-home.disabled"));
            return;
        }
        // inside WorldGuard regions the player must be a member of one of them
        Location playerLocation = player.getLocation();
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        // Asks WorldGuard for every region covering the block the player stands in, in the
        // player's current world.
        Set<ProtectedRegion> regions = WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(player.getWorld()))
                .getApplicableRegions(BlockVector3.at(
                        playerLocation.getX(),
                        playerLocation.getY(),
                        playerLocation.getZ())).getRegions();


        // Outside all regions there is no restriction; inside, being a member of any one covering
        // region is enough.
        if (regions.size() > 0) {
            ProtectedRegion playerRegion = regions.stream().filter(region -> region.isMember(localPlayer))
                    .findAny().orElse(null);

            if (playerRegion == null) {
                player.sendMessage(lang.getString("command.clan.set-home.not-region-member"));
                return;
            }
        }
        Clan clan = clanPlayer.getClan();
        Location oldLocation = clan.getHome(args[1]);

        // Moving an existing home does not use a slot. With a limit of 3 and homes A, B and C,
        // setting A again counts 2 and passes, while a new name D counts 3 and is refused.
        int homeCount = oldLocation == null ?
                clan.getAvailableClanHomeNames().size() : clan.getAvailableClanHomeNames().size() - 1;
        if (homeCount >= clan.getSetting().homeCount()) {
            player.sendMessage(lang.getString("command.clan.set-home.out-of-homes"));
            return;
        }

        // The current location is stored under the name, replacing any older point, and the whole
        // clan is told.
        clan.addHome(args[1], player.getLocation());
        clan.sendMessage(lang.getString("command.clan.set-home.clan-message").replace("%home_name%", args[1]));
        // When a home was moved, its previous block coordinates are sent to the clan so members
        // know which point was replaced.
        if (oldLocation != null) {
            clan.sendMessage(
                    lang.getString("command.clan.set-home.old-location")
                            .replace("%x%", String.valueOf(oldLocation.getBlockX()))
                            .replace("%y%", String.valueOf(oldLocation.getBlockY()))
                            .replace("%z%", String.valueOf(oldLocation.getBlockZ()))
            );
        }

    }

    /**
     * Expects "delhome <name>" and needs REMOVE_HOME_POINT plus the feature switch.
     */
    private void commandDelHomeHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.del-home.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.del-home.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(REMOVE_HOME_POINT)) {
            player.sendMessage(lang.getString("command.clan.del-home.no-perm"));
            return;
        }
        if (!this.config.isClanDelHomeEnabled()) {
            player.sendMessage(lang.getString("command.clan.del-home.disabled"));
            return;
        }

        Clan clan = clanPlayer.getClan();
        // The name must appear exactly in the clan's list of home names; an unknown name gets the
        // not-exists message and nothing is deleted.
        if (!clan.getAvailableClanHomeNames().contains(args[1])) {
            player.sendMessage(lang.getString("command.clan.del-home.not-exists").replace("%home_name%", args[1]));
            return;
        }

        clan.delHome(args[1]);
        player.sendMessage(lang.getString("command.clan.del-home.success").replace("%home_name%", args[1]));
    }

    /**
     * Expects "home <name>". The home must exist in the clan and be in the player's own list of
     * allowed homes, and only then is the feature switch checked before teleporting.
     */
    private void commandHomeHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.home.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.home.without-clan"));
            return;
        }
        if (!clanPlayer.getClan().hasHome(args[1])) {
            player.sendMessage(lang.getString("command.clan.home.not-exists").replace("%home_name%", args[1]));
            return;
        }
        if (!clanPlayer.getAvailableClanHomes().contains(args[1])) {
            player.sendMessage(lang.getString("command.clan.home.no-perm").replace("%home_name%", args[1]));
            return;
        }
        if (!this.config.isClanHomeEnabled()) {
            player.sendMessage(lang.getString("command.clan.home.disabled"));
            return;
        }


        Location homeLocation = clanPlayer.getClan().getHome(args[1]);
        player.teleport(homeLocation);
        player.sendMessage(lang.getString("command.clan.home.success").replace("%home_name%", args[1]));
    }

    /**
     * Shows the clan balance and the balance limit from the clan's level settings, both through
     * the shared decimal format; needs CHECK_BALANCE.
     */
    private void commandMoneyHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.money.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.money.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.CHECK_BALANCE)) {
            player.sendMessage(lang.getString("command.clan.money.no-perm"));
            return;
        }

        player.sendMessage(lang.getString("command.clan.money.success")
                .replace("%balance%", this.decimalFormat.format(clanPlayer.getClan().getBalance())));
        player.sendMessage(lang.getString("command.clan.money.max-balance")
                .replace("%max_balance%", this.decimalFormat.format(clanPlayer.getClan().getSetting().balanceLimit())));
    }

    /**
     * Expects "invest <amount>" and needs DEPOSIT_MONEY plus the feature switch. The amount moves
     * from the player's economy account into the clan balance.
     */
    private void commandInvestHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.invest.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.invest.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.DEPOSIT_MONEY)) {
            player.sendMessage(lang.getString("command.clan.invest.no-perm"));
            return;
        }
        if (!this.config.isClanInvestEnabled()) {
            player.sendMessage(lang.getString("command.clan.invest.disabled"));
            return;
        }
        // Digits beyond the range of a long are no number either.
        if (!NumberUtils.isDigits(args[1]) || NumberUtils.toLong(args[1], -1) < 0) {
            player.sendMessage(lang.getString("command.clan.invest.argument-is-not-number").replace("%invest%", args[1]));
            return;
        }
        long invest = Long.valueOf(args[1]);
        // "0" passes the digit check but is refused here, so the smallest accepted amount is 1.
        if (invest < 1) {
            player.sendMessage(lang.getString("command.clan.invest.argument-mast-be-positive").replace("%invest%", args[1]));
            return;
        }

        if (!this.economy.has(player, invest)) {
            player.sendMessage(lang.getString("command.clan.invest.not-enough-money").replace("%invest%", args[1]));
            return;
        }

        // The new balance may reach the limit but not go past it: with a balance of 900 and a
        // limit of 1000, investing 100 passes and 200 is refused.
        if (clanPlayer.getClan().getBalance() + invest > clanPlayer.getClan().getBalanceLimit()) {
            player.sendMessage(lang.getString("command.clan.invest.out-of-balance-limit")
                    .replace("%invest%", this.decimalFormat.format(invest)));
            player.sendMessage(lang.getString("command.clan.invest.max-balance")
                    .replace("%max_balance%", this.decimalFormat.format(clanPlayer.getClan().getSetting().balanceLimit())));
            return;
        }

        // The player pays first, then the clan balance grows; both happen on the calling thread,
        // with no database step in between.
        this.economy.withdrawPlayer(player, invest);
        clanPlayer.getClan().invest(invest);

        clanPlayer.getClan().sendMessage(
                lang.getString("command.clan.invest.clan-message")
                        .replace("%player_name%", player.getName())
                        .replace("%invest%", this.decimalFormat.format(invest)));
        // The balance notice reads the balance after invest, so members see the new total.
        clanPlayer.getClan().sendMessage(
                lang.getString("command.clan.invest.balance-message")
                        .replace("%balance%", this.decimalFormat.format(clanPlayer.getClan().getBalance())));
    }

    /**
     * Expects "withdraw <amount>" and needs WITHDRAW_MONEY plus the feature switch; amounts are
     * parsed by the same rules as invest.
     */
    private void commandWithdrawHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.withdraw.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.withdraw.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.WITHDRAW_MONEY)) {
            player.sendMessage(lang.getString("command.clan.withdraw.no-perm"));
            return;
        }
        if (!this.config.isClanWithdrawEnabled()) {
            player.sendMessage(lang.getString("command.clan.withdraw.disabled"));
            return;
        }
        if (!NumberUtils.isDigits(args[1]) || NumberUtils.toLong(args[1], -1) < 0) {
            player.sendMessage(lang.getString("command.clan.withdraw.argument-is-not-number").replace("%withdraw%", args[1]));
            return;
        }
        long withdraw = Long.valueOf(args[1]);
        if (withdraw < 1) {
            player.sendMessage(lang.getString("command.clan.withdraw.argument-mast-be-positive").replace("%withdraw%", args[1]));
            return;
        }

        // The clan may be emptied but not overdrawn: with a balance of 50, withdrawing 50 passes
        // and 51 is refused.
        if (clanPlayer.getClan().getBalance() < withdraw) {
            player.sendMessage(lang.getString("command.clan.withdraw.not-enough-money").replace("%withdraw%", args[1]));
            return;
        }

        // The player is paid, then the same amount leaves the clan balance, and the clan is told
        // who took how much.
        this.economy.depositPlayer(player, withdraw);
        clanPlayer.getClan().withdraw(withdraw);

        clanPlayer.getClan().sendMessage(
                lang.getString("command.clan.withdraw.clan-message")
                        .replace("%player_name%", player.getName())
                        .replace("%withdraw%", this.decimalFormat.format(withdraw)));
    }

    /**
     * Toggles damage between clan members; the feature switch is checked before TOGGLE_PVP_MODE
     * here, so a player without the permission sees "disabled" first when the feature is off.
     */
    private void commandPvpHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.pvp.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.pvp.without-clan"));
            return;
        }
        if (!this.config.isClanPvpEnabled()) {
            player.sendMessage(lang.getString("command.clan.pvp.feature-disabled"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.TOGGLE_PVP_MODE)) {
            player.sendMessage(lang.getString("command.clan.pvp.no-perm"));
            return;
        }

        // The flag flips on each call, and the reply is chosen from the new state.
        clanPlayer.getClan().setAllyDamage(!clanPlayer.getClan().isAllyDamage());
        if (clanPlayer.getClan().isAllyDamage()) {
            player.sendMessage(lang.getString("command.clan.pvp.enabled"));
        } else {
            player.sendMessage(lang.getString("command.clan.pvp.disabled"));
        }
    }

    /**
     * Expects "rename <name>" and needs CHANGE_CLAN_NAME plus the feature switch. The name is
     * checked for length, allowed colors and uniqueness, and is then stored with its colors.
     */
    private void commandRenameHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.rename.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.rename.without-clan"));
            return;
        }
        if (!clanPlayer.hasPermission(ClanPermission.CHANGE_CLAN_NAME)) {
            player.sendMessage(lang.getString("command.clan.rename.no-perm"));
            return;
        }
        if (!this.config.isClanRenameEnabled()) {
            player.sendMessage(lang.getString("command.clan.rename.disabled"));
            return;
        }

        String colored = ColorParser.parse(args[1]);
        String withoutColors = ChatColor.stripColor(colored);

        // The minimum comes from the creation config; the length counts visible characters only.
        if (withoutColors.length() < this.config.getCreateMinNameLength()) {
            player.sendMessage(lang.getString("command.clan.create.name-is-short")
                    .replace("%name%", withoutColors)
                    .replace("%min_name_length%", String.valueOf(this.config.getCreateMinNameLength()))
            );
            return;
        }

        // Two upper limits apply, and the smaller one wins. With a clan rename limit of 8 and a
        // creation maximum of 16, a 10-character name is refused with the rename-length message;
        // with a rename limit of 20, a 17-character name reaches the creation check below.
        if (withoutColors.length() > clanPlayer.getClan().getSetting().renameNameLength()) {
            player.sendMessage(lang.getString("command.clan.rename.out-of-rename-length")
                    .replace("%rename_length%", String.valueOf(clanPlayer.getClan().getSetting().renameNameLength()))
            );
            return;
        }

        if (withoutColors.length() > this.config.getCreateMaxNameLength()) {
            player.sendMessage(lang.getString("command.clan.create.name-is-long")
                    .replace("%name%", withoutColors)
                    .replace("%max_name_length%", String.valueOf(this.config.getCreateMaxNameLength()))
            );
            return;
        }

        // A clan whose available colors include the entry "RGB" may use any code; otherwise each
        // code in the new name must appear among the clan's available colors.
        if (!clanPlayer.getClan().getAvailableColors().contains("RGB")) {
            Set<ChatColor> colorsInRename = getColorsOfString(colored);
            // The clan's color entries are parsed and joined into one string, so the same code
            // scan can pull their codes out.
            String joined = clanPlayer.getClan().getAvailableColors().stream()
                    .map(color -> ColorParser.parse(color))
                    .collect(Collectors.joining(""));
            Set<ChatColor> availableColors = getColorsOfString(joined);

            // Whatever is left after removing the allowed codes is forbidden. Formatting codes
            // such as bold are ChatColor values too, so they are checked like colors.
            colorsInRename.removeAll(availableColors);
            if (colorsInRename.size() > 0) {
                // ChatColor's text form is the section sign plus its code character, so removing
                // the sign lists plain codes such as "c". Nulls from characters that are no known
                // code are left out of the list.
                String unavailableColors = colorsInRename.stream()
                        .filter(Objects::nonNull)
                        .map(color -> color.toString().replace(String.valueOf('§'), ""))
                        .collect(Collectors.joining(" "));

                player.sendMessage(lang.getString("command.clan.rename.unavailable-colors")
                        .replace("%unavailable_colors%", unavailableColors)
                );
                return;
            }
        }

        // Same uniqueness rule as create: stored names are parsed, stripped and compared to the
        // visible text without case.
        this.executor.withExtension(ClansDao.DAO_CLASS.clazz, dao -> {
            for (String clanName : dao.getAllClanNames()) {
                String strippedName = ChatColor.stripColor(ColorParser.parse(clanName));
                if (strippedName.equalsIgnoreCase(withoutColors)) {
                    return true;
                }
            }

            return false;
        }).thenAccept(nameExists -> {
            if (nameExists) {
                player.sendMessage(lang.getString("command.clan.rename.already-exists").replace("%clan_name%", colored));
            } else {
                // Unlike create, the clan keeps the colored text as its name, and the clan and the
                // player are told using that colored form.
                clanPlayer.getClan().setName(colored);
                clanPlayer.getClan().sendMessage(
                        lang.getString("command.clan.rename.clan-message").replace("%clan_name%", colored)
                );
                player.sendMessage(
                        lang.getString("command.clan.rename.success").replace("%clan_name%", colored)
                );
            }
        });
    }

    /**
     * Collects the code character after each section sign; a trailing section sign with nothing
     * after it is ignored, and repeats collapse in the set, so codes a, c and a again give two
     * entries. getByChar yields null for characters that are no code.
     */
    private Set<ChatColor> getColorsOfString(String string) {
        Set<ChatColor> colors = new HashSet<>();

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
     * Expects "kick <player>" and checks only membership and the feature switch, then hands the
     * clan, the target name and the executing player to the kick confirmation menu, which opens
     * for the executor.
     */
    private void commandKickHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.kick.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.kick.without-clan"));
            return;
        }
        if (!this.config.isClanKickEnabled()) {
            player.sendMessage(lang.getString("command.clan.kick.disabled"));
            return;
        }

        this.kickConfirmation.create(clanPlayer.getClan(), args[1], player, false).open(player);
    }

    /**
     * Expects "invite <player>" and needs INVITE_MEMBERS plus the feature switch. The target must
     * be online and not in a clan.
     */
    private void commandInviteHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (args.length != 2) {
            player.sendMessage(lang.getString("command.clan.invite.help"));
            return;
        }
        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.invite.without-clan"));
            return;
        }

        if (!clanPlayer.hasPermission(INVITE_MEMBERS)) {
            player.sendMessage(lang.getString("command.clan.invite.no-perm"));
            return;
        }
        if (!this.config.isClanInviteEnabled()) {
            player.sendMessage(lang.getString("command.clan.invite.disabled"));
            return;
        }

        // Bukkit's getPlayer may match a partial name, so the invited player is whichever online
        // player it returns for the argument.
        Player invited = Bukkit.getPlayer(args[1]);
        if (invited == null || !invited.isOnline()) {
            player.sendMessage(lang.getString("command.clan.invite.player-not-founded").replace("%player_name%", args[1]));
            return;
        }

        ClanPlayer invitedClanPlayer = playerManager.getPlayer(invited);
        if (invitedClanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.invite.player-has-clan"));
            return;
        }

        createInvite(clanPlayer.getClan(), clanPlayer, player, invitedClanPlayer, invited);
    }

    private void createInvite(Clan clan, ClanPlayer inviter, Player inviterPlayer,
                              ClanPlayer invited, Player invitedPlayer) {
        //init clan-> (inviter-> (invited-> callback))
        if (!invites.containsKey(inviter.getClanId())) {
            invites.put(inviter.getClanId(), new HashMap<>());
        }
        Map<String, Map<String, Runnable>> inviterToInvited = invites.get(inviter.getClanId());
        if (!inviterToInvited.containsKey(inviter.getName())) {
            inviterToInvited.put(inviter.getName(), new HashMap<>());
        }
        Map<String, Runnable> invitedToRun = inviterToInvited.get(inviter.getName());

        // Only a live callback blocks a new invite; a slot that was used, denied or expired holds
        // null and may be reused.
        if (invitedToRun.containsKey(invited.getName()) && invitedToRun.get(invited.getName()) != null) {
            inviterPlayer.sendMessage(lang.getString("invite.already-invited"));
            return;
        }

        inviterPlayer.sendMessage(lang.getString("command.clan.invite.message-to-inviter")
                .replace("%player_name%", invitedPlayer.getName()));
        invitedPlayer.sendMessage(lang.getString("command.clan.invite.message-to-invited")
                .replace("%inviter_name%", inviterPlayer.getName())
                .replace("%clan_name%", inviter.getClan().getName())
        );


        // Both buttons carry the clan owner and the inviter's name, which inviteaccept and
        // invitedeny use as the first two keys of the invites map.
        Component component = lang.getComponent("command.clan.invite.clickable.1")
                .append(lang.getComponent("command.clan.invite.clickable.accept")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/clan inviteaccept " + inviter.getClan().getOwner() + " " + inviter.getName())))
                .append(lang.getComponent("command.clan.invite.clickable.2"))
                .append(lang.getComponent("command.clan.invite.clickable.deny")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/clan invitedeny " + inviter.getClan().getOwner() + " " + inviter.getName())))
                .append(lang.getComponent("command.clan.invite.clickable.3"));

        invitedPlayer.sendMessage(component);

        // The callback checks everything again when it runs, because the state may change during
        // the minute the invite lives: the invited player may have joined a clan, the clan may be
        // gone, or it may be full. With a maximum of 10 and 10 members, the player is told the
        // clan is full and the invite stays usable until it expires.
        Runnable runnable = () -> {
            if (invited.hasClan()) {
                return;
            }

            if (clan.isDeleted()) {
                return;
            }

            if (clan.getMembers().size() >= clan.getMaxMembers()) {
                invitedPlayer.sendMessage(lang.getString("invite.is-max-members"));
                return;
            }

            clan.addMember(invited.getName());
            clan.sendMessage(lang.getString("invite.accept-clan-message")
                    .replace("%player_name%", invitedPlayer.getName()));
            invited.setClan(clan);
            invitedPlayer.sendMessage(
                    lang.getString("invite.accept-player-message").replace("%clan_name%", clan.getName())
            );

            // Clearing its own slot makes a second click do nothing, and lets the same inviter
            // invite this player again later.
            invitedToRun.put(invited.getName(), null);
            // Glow is given to the new member so they show the clan's glow state from the start.
            this.glowUpdater.freshPlayer(invitedPlayer, clan);
        };
        invitedToRun.put(invited.getName(), runnable);
        // the invite expires after one minute unless it was already used or replaced
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Compared by identity, so only this exact callback is cleared; 20 ticks times 60 is
            // 1200 ticks, one minute at the normal 20 ticks per second.
            if (runnable == invitedToRun.get(invited.getName())) {
                invitedToRun.put(invited.getName(), null);
            }
        }, 20L * 60);
    }

    /**
     * Takes two forms. "inviteaccept <clan> <inviter>" is sent by the button and names both keys
     * directly. "inviteaccept <inviter>" needs the inviter online and uses their current clan's
     * owner as the clan key.
     */
    private void inviteAcceptHandler(Player player,
                                     ClanPlayer clanPlayer, String[] args) {
        if (args.length < 2) {
            player.sendMessage(lang.getString("invite.error"));
            return;
        }

        // In the short form the inviter must be online, because their clan can only be found
        // through their live wrapper.
        if (args.length == 2 && Bukkit.getPlayer(args[1]) == null) {
            player.sendMessage(lang.getString("invite.player-not-found").replace("%player_name%", args[1]));
            return;
        }

        String clanId;
        String inviterId;

        if (args.length == 3) {
            clanId = args[1];
            inviterId = args[2];
        } else if (args.length == 2) {
            ClanPlayer inviter = playerManager.getPlayer(Bukkit.getPlayer(args[1]));
            // A player without a clan has no invites to accept.
            if (!inviter.hasClan()) return;
            clanId = inviter.getClan().getOwner();
            inviterId = inviter.getName();
        } else {
            player.sendMessage(lang.getString("invite.error"));
            return;
        }


        // Each missing level of the map ends quietly with no reply, so stale or typed accepts just
        // do nothing.
        if (!invites.containsKey(clanId)) {
            return;
        }
        Map<String, Map<String, Runnable>> inviterToInvited = invites.get(clanId);
        if (!inviterToInvited.containsKey(inviterId)) {
            return;
        }
        Map<String, Runnable> invited = inviterToInvited.get(inviterId);
        if (!invited.containsKey(player.getName())) {
            return;
        }

        Runnable runnable = invited.get(player.getName());
        // A null slot means the invite was used, denied or expired, and nothing happens; otherwise
        // the callback does the joining and its own checks.
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Accepts only the three-argument form sent by the deny button. A live invite is cleared and
     * the player is told; an unknown, used or expired invite gets no reply.
     */
    private void inviteDenyHandler(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage(lang.getString("invite.error"));
            return;
        }
        String clanId = args[1];
        String inviterId = args[2];

        if (!invites.containsKey(clanId)) {
            return;
        }
        Map<String, Map<String, Runnable>> inviterToInvited = invites.get(clanId);
        if (!inviterToInvited.containsKey(inviterId)) {
            return;
        }
        Map<String, Runnable> invited = inviterToInvited.get(inviterId);
        if (!invited.containsKey(player.getName())) {
            return;
        }


        Runnable runnable = invited.get(player.getName());
        if (runnable != null) {
            // Denying sets the slot to null as expiry does, so the inviter may send a new invite
            // right away.
            invited.put(player.getName(), null);
            player.sendMessage(lang.getString("invite.deny"));
        }
    }

    /**
     * When the feature is off the command is ignored without any reply, before even the argument
     * count is checked.
     */
    private void locateHandler(Player player, ClanPlayer clanPlayer, String[] args) {
        if (!this.config.isLocateEnabled()) {
            return;
        }

        if (args.length != 1) {
            player.sendMessage(lang.getString("command.clan.locate.help"));
            return;
        }

        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan.locate.without-clan"));
            return;
        }

        // Coordinates are cast to int, which cuts toward zero: x = -12.7 is shown as -12, not the
        // block coordinate -13.
        Location loc = player.getLocation();
        // Every online member of the clan, the sender included if the clan lists them among its
        // online members, gets the position as a component built from the filled language string.
        clanPlayer.getClan().getOnlineMembers().forEach(member -> {
            member.sendMessage(
                    lang.deserializeComponent(lang.getString("command.clan.locate.success")
                            .replace("%player_name%", player.getName())
                            .replace("%world%", loc.getWorld().getName())
                            .replace("%x%", String.valueOf((int)loc.getX()))
                            .replace("%y%", String.valueOf((int)loc.getY()))
                            .replace("%z%", String.valueOf((int)loc.getZ()))
                    )
            );
        });
    }

    /**
     * Prints the help lines: a player without a clan sees create and top, a member sees the lines
     * for the actions their clan permissions allow, and owners also see disband. The gates match
     * the first-argument suggestions of the tab completer.
     */
    private void sendUsage(CommandSender sender, ClanPlayer clanPlayer) {
        sender.sendMessage(lang.getString("command.clan.help.title"));
        if (clanPlayer.getClan() == null) {
            // The create line gets the configured price filled into %create_price%, as in the
            // create help.
            sender.sendMessage(lang.getString("command.clan.help.create", text -> {
                return text.replace("%create_price%", String.valueOf(this.config.getCreatePrice()));
            }));
            sender.sendMessage(lang.getString("command.clan.help.top"));
        } else {
            sender.sendMessage(lang.getString("command.clan.help.menu"));
            sender.sendMessage(lang.getString("command.clan.help.top"));
            sender.sendMessage(lang.getString("command.clan.help.leave"));
            if (clanPlayer.hasPermission(CHECK_BALANCE)) {
                sender.sendMessage(lang.getString("command.clan.help.money"));
            }
            if (clanPlayer.hasPermission(DEPOSIT_MONEY)) {
                sender.sendMessage(lang.getString("command.clan.help.invest"));
            }
            if (clanPlayer.hasPermission(WITHDRAW_MONEY)) {
                sender.sendMessage(lang.getString("command.clan.help.withdraw"));
            }
            if (clanPlayer.hasPermission(TOGGLE_PVP_MODE)) {
                sender.sendMessage(lang.getString("command.clan.help.pvp"));
            }
            if (clanPlayer.hasPermission(USE_INVENTORY)) {
                sender.sendMessage(lang.getString("command.clan.help.storage"));
            }


            sender.sendMessage(lang.getString("command.clan.help.home"));
            if (clanPlayer.hasPermission(ADD_HOME_POINT)) {
                sender.sendMessage(lang.getString("command.clan.help.set-home"));
            }
            if (clanPlayer.hasPermission(REMOVE_HOME_POINT)) {
                sender.sendMessage(lang.getString("command.clan.help.del-home"));
            }

            if (clanPlayer.hasPermission(INVITE_MEMBERS)) {
                sender.sendMessage(lang.getString("command.clan.help.invite"));
            }
            if (clanPlayer.hasPermission(KICK_MEMBERS)) {
                sender.sendMessage(lang.getString("command.clan.help.kick"));
            }
            if (clanPlayer.hasPermission(CHANGE_PREFIX)) {
                sender.sendMessage(lang.getString("command.clan.help.prefix"));
            }
            if (clanPlayer.hasPermission(CHANGE_CLAN_NAME)) {
                sender.sendMessage(lang.getString("command.clan.help.rename"));
            }
            if (clanPlayer.isClanOwner()) {
                sender.sendMessage(lang.getString("command.clan.help.disband"));
            }

            if (this.config.isLocateEnabled()) {
                sender.sendMessage(lang.getString("command.clan.help.locate"));
            }
            // The clan chat line needs both the chat feature switch and the CLAN_CHAT_MESSAGE
            // permission.
            if (this.config.isClanChatEnabled() && clanPlayer.hasPermission(ClanPermission.CLAN_CHAT_MESSAGE)) {
                sender.sendMessage(lang.getString("command.clan.help.clan-chat"));
            }
        }

    }

    /**
     * Suggests first and second arguments for /clan from the player's clan and permissions; reload
     * only swaps its two dependencies.
     */
    private static class CommandClanTabCompleter implements TabCompleter {
        private ClanPlayerManager playerManager;
        private ClansConfig clansConfig;

        public CommandClanTabCompleter(ClanPlayerManager playerManager, ClansConfig clansConfig) {
            this.playerManager = playerManager;
            this.clansConfig = clansConfig;
        }

        public void reload(ClanPlayerManager playerManager, ClansConfig clansConfig) {
            this.playerManager = playerManager;
            this.clansConfig = clansConfig;
        }

        @Nullable
        @Override
        public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
            if (!(sender instanceof Player)) {
                return Collections.emptyList();
            }
            Player player = (Player) sender;
            ClanPlayer clanPlayer = this.playerManager.getPlayer(player);
            // A sender without a ClanPlayer gets no suggestions instead of an error.
            if (clanPlayer == null) {
                return Collections.emptyList();
            }

            List<String> availableCommands = new ArrayList<>();
            // First-argument suggestions follow the same gates as the usage text; the confirm,
            // abort and invite reply subcommands are never suggested because they are meant for
            // click events.
            if (args.length == 1) {
                availableCommands.add("top");
                if (clanPlayer.getClan() == null) {
                    availableCommands.add("create");
                } else {
                    availableCommands.add("menu");
                    availableCommands.add("leave");
                    if (clanPlayer.hasPermission(ClanPermission.CHECK_BALANCE)) {
                        availableCommands.add("money");
                    }
                    if (clanPlayer.hasPermission(ClanPermission.DEPOSIT_MONEY)) {
                        availableCommands.add("invest");
                    }
                    if (clanPlayer.hasPermission(ClanPermission.WITHDRAW_MONEY)) {
                        availableCommands.add("withdraw");
                    }
                    if (clanPlayer.hasPermission(ClanPermission.TOGGLE_PVP_MODE)) {
                        availableCommands.add("pvp");
                    }
                    if (clanPlayer.hasPermission(USE_INVENTORY)) {
                        availableCommands.add("storage");
                    }

                    availableCommands.add("home");
                    if (clanPlayer.hasPermission(ClanPermission.ADD_HOME_POINT)) {
                        availableCommands.add("sethome");
                    }
                    if (clanPlayer.hasPermission(REMOVE_HOME_POINT)) {
                        availableCommands.add("delhome");
                    }
                    if (clanPlayer.hasPermission(INVITE_MEMBERS)) {
                        availableCommands.add("invite");
                    }
                    if (clanPlayer.hasPermission(KICK_MEMBERS)) {
                        availableCommands.add("kick");
                    }
                    if (clanPlayer.hasPermission(ClanPermission.CHANGE_PREFIX)) {
                        availableCommands.add("prefix");
                    }
                    if (clanPlayer.hasPermission(CHANGE_CLAN_NAME)) {
                        availableCommands.add("rename");
                    }
                    if (clanPlayer.isClanOwner()) {
                        availableCommands.add("disband");
                    }

                    availableCommands.add("info");
                    if (this.clansConfig.isLocateEnabled()) {
                        availableCommands.add("locate");
                    }
                }

                // copyPartialMatches keeps the entries that start with what was typed, ignoring
                // case, so "in" offers invest, invite and info.
                return StringUtil.copyPartialMatches(args[0], availableCommands, new ArrayList<>());
            } else if (args.length == 2) {
                if (!clanPlayer.hasClan()) {
                    return Collections.emptyList();
                }

                // Only delhome, invite, kick, home and prefix get second-argument suggestions; any
                // other subcommand yields an empty list.
                switch (args[0]) {
                    case "delhome":
                        availableCommands.addAll(clanPlayer.getClan().getAvailableClanHomeNames());
                        break;
                    case "invite":
                        // Offers online players who have a ClanPlayer and no clan, the same
                        // players the invite handler would accept.
                        List<String> availableInvitePlayers = Bukkit.getOnlinePlayers().stream()
                                .filter(onlinePlayer -> {
                                    ClanPlayer onlineClanPlayer = playerManager.getPlayer(onlinePlayer);
                                    if (onlineClanPlayer != null && !onlineClanPlayer.hasClan()) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                })
                                .map(OfflinePlayer::getName)
                                .collect(Collectors.toList());

                        availableCommands.addAll(availableInvitePlayers);
                        break;
                    case "kick":
                        // Each stored member name is resolved to the online player if present,
                        // otherwise the offline player, and that player's name is offered.
                        List<String> membersList = clanPlayer.getClan().getMembers().stream()
                                .map(id -> {
                                    OfflinePlayer offlinePlayer = Bukkit.getPlayerExact(id);
                                    if (offlinePlayer == null) {
                                        offlinePlayer = Bukkit.getOfflinePlayer(id);
                                    }

                                    return offlinePlayer.getName();
                                })
                                .collect(Collectors.toList());

                        availableCommands.addAll(membersList);
                        break;
                    case "home":
                        // Offers homes that are both in the player's allowed list and present in
                        // the clan, matching the two checks the home handler makes.
                        List<String> availableHomes = clanPlayer.getAvailableClanHomes().stream()
                                .filter(availableHome -> clanPlayer.getClan().hasHome(availableHome))
                                .collect(Collectors.toList());
                        availableCommands.addAll(availableHomes);
                        break;
                    case "prefix":
                        List<String> names = clanPlayer.getClan().getMembers().stream()
                                .map(Bukkit::getOfflinePlayer)
                                .map(OfflinePlayer::getName)
                                .collect(Collectors.toList());
                        availableCommands.addAll(names);
                        break;
                }

                return StringUtil.copyPartialMatches(args[1], availableCommands, new ArrayList<>());
            } else {
                // Third and later arguments get no suggestions, so the prefix text is always typed
                // by hand.
                return Collections.emptyList();
            }
        }
    }
}
