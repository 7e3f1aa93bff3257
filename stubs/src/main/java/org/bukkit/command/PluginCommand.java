// Stand-in for the Paper server API (org.bukkit.command): a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.StringUtil;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** Built by JavaPlugin from its plugin.yml. */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        // Bukkit's PluginCommand makes the owning plugin the default executor and starts with an
        // empty usage; here the executor stays null and the usage stays "/name" from Command.
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plugin gets a message and false here, where Bukkit throws CommandException.
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin "
                    + owningPlugin.getDescription().getName() + " - plugin is disabled.");
            return false;
        }
        if (!testPermissionSilent(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        if (executor == null)
            return false;
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty())
            for (String line : getUsage().replace("<command>", commandLabel).split("\n"))
                sender.sendMessage(line);
        return success;
    }

    /** The completer's list; with no completer (or a null answer), the names of online players that match. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = null;
        if (completer != null)
            completions = completer.onTabComplete(sender, this, alias, args);
        else if (executor instanceof TabCompleter tabCompleter)
            completions = tabCompleter.onTabComplete(sender, this, alias, args);
        if (completions != null)
            return completions;
        // Bukkit also sorts these names case-insensitively.
        String last = args.length == 0 ? "" : args[args.length - 1];
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers())
            if (StringUtil.startsWithIgnoreCase(player.getName(), last))
                names.add(player.getName());
        return names;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public TabCompleter getTabCompleter() { return completer; }

    public Plugin getPlugin() { return owningPlugin; }
}
