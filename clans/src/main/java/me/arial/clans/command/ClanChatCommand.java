/*
 * Relays a chat message to the sender's clan: the joined arguments are put into a language-file
 * format with the sender's prefix and name and sent to each online member who has the view
 * permission. Both the constructor and reload set this class as the command's executor only when
 * clan chat is enabled in config, and they always install a tab completer that suggests nothing.
 * onCommand checks in order that the sender is a player, is known to the player manager, gave
 * arguments, has a clan, and holds the send permission.
 */
package me.arial.clans.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.arial.api.clan.ClanPermission;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.LangConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClanChatCommand implements CommandExecutor {

    private LangConfig lang;
    private ClanPlayerManager playerManager;

    public ClanChatCommand(JavaPlugin plugin, LangConfig lang, ClansConfig config, ClanPlayerManager playerManager) {
        this.lang = lang;
        this.playerManager = playerManager;

        // When chat is disabled this class is not set as the executor for the command.
        if (config.isClanChatEnabled()) plugin.getCommand("clan-chat").setExecutor(this);
        plugin.getCommand("clan-chat").setTabCompleter(new ClanChatTabCompleter());
    }

    public void reload(JavaPlugin plugin, LangConfig lang, ClansConfig config, ClanPlayerManager playerManager) {
        this.lang = lang;
        this.playerManager = playerManager;
        // Both handlers are cleared first, so turning chat off on reload removes the executor set
        // earlier.
        plugin.getCommand("clan-chat").setExecutor(null);
        plugin.getCommand("clan-chat").setTabCompleter(null);
        if (config.isClanChatEnabled()) plugin.getCommand("clan-chat").setExecutor(this);
        plugin.getCommand("clan-chat").setTabCompleter(new ClanChatTabCompleter());
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders are ignored; returning true keeps Bukkit from printing the usage
        // text.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        ClanPlayer clanPlayer = playerManager.getPlayer(player);
        if (clanPlayer == null) {
            return true;
        }

        // Help is checked before clan membership, so a player without a clan still gets the help
        // text for an empty command.
        if (args.length == 0) {
            sender.sendMessage(lang.getString("command.clan-chat.help"));
            return true;
        }

        if (!clanPlayer.hasClan()) {
            player.sendMessage(lang.getString("command.clan-chat.without-clan"));
            return true;
        }

        if (!clanPlayer.hasPermission(ClanPermission.CLAN_CHAT_MESSAGE)) {
            player.sendMessage(lang.getString("command.clan-chat.perm-error"));
            return true;
        }

        // The player's own prefix wins; otherwise owners and ordinary members get separate default
        // prefixes.
        String prefix;
        if (clanPlayer.getPrefix() != null) prefix = clanPlayer.getPrefix();
        else if (clanPlayer.isClanOwner()) prefix = lang.getString("clan.prefix.default-owner-value");
        else prefix = lang.getString("clan.prefix.default-value");

        // args is non-empty here, so extract never returns null; for args ["hi","all"] the message
        // text is "hi all " with a trailing space.
        String message = lang.getString("command.clan-chat.format")
                .replace("%prefix%", prefix)
                .replace("%player%", clanPlayer.getName())
                .replace("%message%", extract(args, 0));

        // The sender gets their own message only if they are in the online member list and have
        // the view permission.
        for (Player member : clanPlayer.getClan().getOnlineMembers()) {
            ClanPlayer clanMember = playerManager.getPlayer(member);
            if (clanMember != null && clanMember.hasPermission(ClanPermission.CLAN_CHAT_VIEW))
                member.sendMessage(message);
        }

        return true;
    }

    /**
     * Joins the elements from startIndex onward, each followed by one space; it returns null for a
     * null array or an out-of-range index.
     */
    private String extract(String[] inputArray, int startIndex) {
        if (inputArray == null || startIndex < 0 || startIndex >= inputArray.length) return null;

        String[] array =  Arrays.copyOfRange(inputArray, startIndex, inputArray.length);
        String result = "";
        for (String str : array)
            result += str + " ";
        return result;
    }

    /**
     * An empty list means no completions are offered, not even Bukkit's default player names.
     */
    private static class ClanChatTabCompleter implements TabCompleter {
        @Nullable
        @Override
        public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
            return Collections.emptyList();
        }
    }
}
