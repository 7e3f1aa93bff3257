// Stand-in Paper server (not the real server): the console language. Each line is one action of a player or the
// console; verbs the server does not know go to the stand-in plug-ins (Host.consoleCommand).
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event.Result;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

final class Console {

    /** A console line that cannot be run as written; its message is printed. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private final StandInServer server;
    private final ConsoleSender consoleSender = new ConsoleSender();

    Console(StandInServer server) {
        this.server = server;
    }

    void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#"))
            return;
        List<String> words = Text.words(trimmed);
        String verb = words.get(0);
        try {
            if (words.size() > 1 && words.get(1).startsWith("/")) {
                command(sender(verb), trimmed.substring(trimmed.indexOf('/') + 1));
                return;
            }
            run(verb, words.subList(1, words.size()), line.stripLeading());
        } catch (Refused refused) {
            Host.out(refused.getMessage());
        }
    }

    private void run(String verb, List<String> args, String line) {
        switch (verb) {
            case "join" -> join(arg(args, 0, "join NAME"));
            case "quit" -> quit(player(arg(args, 0, "quit NAME")));
            case "tab" -> {
                if (args.size() < 2 || !args.get(1).startsWith("/"))
                    throw new Refused("usage: tab NAME /CMD ARGS...");
                String afterSlash = line.substring(line.indexOf('/') + 1);
                tab(sender(args.get(0)), afterSlash);
            }
            case "op" -> {
                String name = arg(args, 0, "op NAME");
                Player online = server.playerExact(name);
                if (online != null)
                    online.setOp(true);
                else
                    server.setOp(server.getOfflinePlayer(name).getUniqueId(), true);
                Host.out("Made " + name + " a server operator");
            }
            case "give" -> give(player(arg(args, 0, "give NAME MATERIAL [N]")), material(arg(args, 1, "give NAME MATERIAL [N]")),
                    args.size() > 2 ? number(args.get(2)) : 1);
            case "inv" -> inv(player(arg(args, 0, "inv NAME")));
            case "hold" -> {
                int slot = number(arg(args, 1, "hold NAME SLOT"));
                if (slot < 0 || slot > 8)
                    throw new Refused("hotbar slots are 0-8");
                player(args.get(0)).getInventory().setHeldItemSlot(slot);
            }
            case "use" -> use(player(arg(args, 0, "use NAME")));
            case "click" -> {
                String usage = "click NAME SLOT [TYPE [K]]";
                StandInPlayer player = player(arg(args, 0, usage));
                int raw = number(arg(args, 1, usage));
                ClickType click = args.size() > 2 ? constant(ClickType.class, args.get(2), "click type") : ClickType.LEFT;
                int key = -1;
                if (click == ClickType.NUMBER_KEY)
                    key = number(arg(args, 3, "click NAME SLOT NUMBER_KEY K"));
                Clicks.click(server, player, raw, click, key);
            }
            case "drag" -> {
                StandInPlayer player = player(arg(args, 0, "drag NAME SLOT..."));
                arg(args, 1, "drag NAME SLOT...");
                List<Integer> slots = new ArrayList<>();
                for (String slot : args.subList(1, args.size()))
                    slots.add(number(slot));
                Clicks.drag(server, player, slots);
            }
            case "view" -> view(player(arg(args, 0, "view NAME")));
            case "close" -> player(arg(args, 0, "close NAME")).closeInventory();
            case "break" -> block(player(arg(args, 0, "break NAME MATERIAL")), material(arg(args, 1, "break NAME MATERIAL")), true);
            case "place" -> block(player(arg(args, 0, "place NAME MATERIAL")), material(arg(args, 1, "place NAME MATERIAL")), false);
            case "tp" -> {
                String usage = "tp NAME WORLD X Y Z";
                StandInPlayer player = player(arg(args, 0, usage));
                org.bukkit.World world = server.getWorld(arg(args, 1, usage));
                if (world == null)
                    throw new Refused("Unknown world " + args.get(1));
                Location to = new Location(world, decimal(arg(args, 2, usage)), decimal(arg(args, 3, usage)), decimal(arg(args, 4, usage)));
                if (!player.teleport(to))
                    Host.out("[" + player.getName() + "] teleport cancelled");
            }
            case "hit" -> damage(player(arg(args, 0, "hit A B")), arg(args, 1, "hit A B"), false);
            case "shoot" -> damage(player(arg(args, 0, "shoot A B")), arg(args, 1, "shoot A B"), true);
            case "kill" -> kill(player(arg(args, 0, "kill NAME ENTITYTYPE")), arg(args, 1, "kill NAME ENTITYTYPE"));
            case "wait" -> server.waitTicks(number(arg(args, 0, "wait TICKS")));
            case "stop" -> server.stop();
            default -> {
                Consumer<String[]> handler = Host.consoleCommand(verb);
                if (handler == null)
                    throw new Refused("Unknown console line: " + line);
                handler.accept(args.toArray(new String[0]));
            }
        }
    }

    // ------------------------------------------------------------------ arguments

    private static String arg(List<String> args, int index, String usage) {
        if (args.size() <= index)
            throw new Refused("usage: " + usage);
        return args.get(index);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Refused("Not a whole number: " + text);
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Refused("Not a number: " + text);
        }
    }

    private static <E extends Enum<E>> E constant(Class<E> type, String name, String what) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Refused("Unknown " + what + " " + name);
        }
    }

    private static Material material(String name) {
        return constant(Material.class, name, "material");
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.playerExact(name);
        if (player == null)
            throw new Refused(name + " is not online");
        return player;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? consoleSender : player(name);
    }

    // ------------------------------------------------------------------ players

    private void join(String name) {
        if (server.playerExact(name) != null)
            throw new Refused(name + " is already online");
        // Only PlayerJoinEvent fires here; the real server fires its pre-login and login events
        // before it.
        StandInPlayer player = server.join(name);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        server.getPluginManager().callEvent(event);
        if (event.getJoinMessage() != null)
            Host.out(Text.strip(event.getJoinMessage()));
        for (Player other : server.getOnlinePlayers()) {
            if (other == player)
                continue;
            Host.sendEquipment(other, player);
            Host.sendEquipment(player, other);
        }
    }

    private void quit(StandInPlayer player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        server.getPluginManager().callEvent(event);
        server.quit(player);
        if (event.getQuitMessage() != null)
            Host.out(Text.strip(event.getQuitMessage()));
    }

    // ------------------------------------------------------------------ commands

    /** The command of a plug-in with this name or alias ("plugin:name" picks the plug-in), or null. */
    private PluginCommand find(String label) {
        String wanted = label;
        String pluginName = null;
        int colon = label.indexOf(':');
        if (colon >= 0) {
            pluginName = label.substring(0, colon);
            wanted = label.substring(colon + 1);
        }
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            if (!(plugin instanceof JavaPlugin javaPlugin))
                continue;
            if (pluginName != null && !plugin.getName().equalsIgnoreCase(pluginName))
                continue;
            PluginCommand command = javaPlugin.getCommand(wanted);
            if (command != null)
                return command;
        }
        return null;
    }

    /** "label arg arg..." as the server splits it: on single blanks. */
    private void command(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = find(label);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            command.execute(sender, label, args);
        } catch (Throwable e) {
            Text.error("Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** The completions of the last argument (an empty one when the line ends with a blank or has no arguments). */
    private void tab(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        String label = parts[0];
        String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
        PluginCommand command = find(label);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        List<String> completions;
        try {
            completions = command.tabComplete(sender, label, args);
        } catch (Throwable e) {
            Text.error("Unhandled exception during tab completion for command '/" + commandLine + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), e);
            return;
        }
        Host.out("[tab]" + (completions == null || completions.isEmpty() ? "" : " " + String.join(", ", completions)));
    }

    // ------------------------------------------------------------------ items

    private void give(StandInPlayer player, Material material, int amount) {
        if (material.isAir() || material.getMaxStackSize() == 0)
            throw new Refused(material + " has no item form");
        for (ItemStack rest : player.getInventory().addItem(new ItemStack(material, amount)).values())
            Host.out("[" + player.getName() + "] inventory full, " + rest.getAmount() + " " + material + " left over");
    }

    private void inv(StandInPlayer player) {
        StandInPlayerInventory inventory = player.getInventory();
        boolean any = false;
        for (int i = 0; i < 36; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) {
                Host.out("[inv] " + i + ": " + Text.item(item));
                any = true;
            }
        }
        String[] names = {"boots", "leggings", "chestplate", "helmet", "offhand"};
        for (int i = 4; i >= 0; i--) {
            int slot = i == 4 ? StandInPlayerInventory.OFF_HAND : StandInPlayerInventory.BOOTS + i;
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Host.out("[inv] " + names[i] + ": " + Text.item(item));
                any = true;
            }
        }
        ItemStack cursor = player.getItemOnCursor();
        if (cursor != null) {
            Host.out("[inv] cursor: " + Text.item(cursor));
            any = true;
        }
        if (!any)
            Host.out("[inv] empty");
    }

    private void view(StandInPlayer player) {
        StandInView view = player.openView();
        if (view == null)
            throw new Refused(player.getName() + " has no open view");
        StandInInventory top = view.getTopInventory();
        Host.out("view " + player.getName() + " \"" + Text.strip(view.getTitle()) + "\" (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null)
                Host.out(i + ": " + Text.item(item));
        }
        ItemStack cursor = player.getItemOnCursor();
        if (cursor != null)
            Host.out("cursor: " + Text.item(cursor));
    }

    /** Right-click into the air with the held item; an armour piece is then worn (swapping with what was worn). */
    private void use(StandInPlayer player) {
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held, null, BlockFace.SELF,
                EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.useItemInHand() == Result.DENY) {
            Host.out("[" + player.getName() + "] use cancelled");
            return;
        }
        held = inventory.getItem(inventory.getHeldItemSlot());
        int slot = held == null ? -1 : armourSlot(held.getType());
        if (slot == -1)
            return;
        ItemStack worn = inventory.getItem(slot);
        inventory.setItem(slot, held);
        inventory.setItem(inventory.getHeldItemSlot(), worn);
    }

    private static int armourSlot(Material type) {
        String name = type.name();
        if (name.endsWith("_HELMET"))
            return StandInPlayerInventory.HELMET;
        if (name.endsWith("_CHESTPLATE") || type == Material.ELYTRA)
            return StandInPlayerInventory.CHESTPLATE;
        if (name.endsWith("_LEGGINGS"))
            return StandInPlayerInventory.LEGGINGS;
        if (name.endsWith("_BOOTS"))
            return StandInPlayerInventory.BOOTS;
        return -1;
    }

    // ------------------------------------------------------------------ world

    /** A block of that type where the player stands is broken, or placed there. */
    private void block(StandInPlayer player, Material material, boolean breaking) {
        if (!material.isBlock() || material.isAir())
            throw new Refused(material + " is not a block");
        Location at = player.getLocation();
        Block block = at.getWorld().getBlockAt(at);
        // The block of the given type is conjured at the player's feet first, so a break always
        // finds that block there; on the real server the block must already be in the world.
        block.setType(material);
        if (breaking) {
            BlockBreakEvent event = new BlockBreakEvent(block, player);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled())
                Host.out("[" + player.getName() + "] break cancelled");
            else
                block.setType(Material.AIR);
        } else {
            Block against = at.getWorld().getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ());
            // The placed item is a new stack and the player's inventory is not touched; on the
            // real server the item in hand is the one placed and it is used up unless the place is
            // cancelled.
            BlockPlaceEvent event = new BlockPlaceEvent(block, against, new ItemStack(material), player, true, EquipmentSlot.HAND);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                Host.out("[" + player.getName() + "] place cancelled");
                block.setType(Material.AIR);
            }
        }
    }

    /** The online player of that name, else a new entity of that type next to the player. */
    private Entity target(StandInPlayer near, String name, boolean living) {
        StandInPlayer player = server.playerExact(name);
        if (player != null)
            return player;
        EntityType type = constant(EntityType.class, name, "player or entity type");
        if (type == EntityType.PLAYER)
            throw new Refused("PLAYER: name an online player instead");
        if (type.isAlive())
            return new StandInMob(type, server.nextEntityId(), near.getLocation());
        if (living)
            throw new Refused(type + " is not a living entity");
        return new StandInEntity(type, server.nextEntityId(), near.getLocation());
    }

    private static String name(Entity entity) {
        return entity instanceof Player player ? player.getName() : entity.getType().name();
    }

    /** hit A B / shoot A B: EntityDamageByEntityEvent from A (or A's arrow) to B. */
    private void damage(StandInPlayer attacker, String targetName, boolean arrow) {
        Entity target = target(attacker, targetName, false);
        Entity damager = arrow ? new StandInArrow(server.nextEntityId(), attacker.getLocation(), attacker) : attacker;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target,
                arrow ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, 1.0);
        server.getPluginManager().callEvent(event);
        String verb = arrow ? "shoot" : "hit";
        if (event.isCancelled()) {
            Host.out(verb + " cancelled");
            return;
        }
        // A hit that is not cancelled only becomes the target's last damage cause; no health is
        // taken, no knockback happens and the target cannot die from it, unlike on the real
        // server.
        target.setLastDamageCause(event);
        Host.out(verb + " " + attacker.getName() + " -> " + name(target));
    }

    /** The player's hit is the victim's last damage; then the victim dies (PlayerDeathEvent for a player). */
    private void kill(StandInPlayer killer, String victimName) {
        LivingEntity victim = (LivingEntity) target(killer, victimName, true);
        // The killing hit is set directly and fires no EntityDamageByEntityEvent, and the death
        // event gets an empty drop list and no experience; on the real server the hit is its own
        // event first, and the drops come from the victim's inventory or loot.
        victim.setLastDamageCause(new EntityDamageByEntityEvent(killer, victim, DamageCause.ENTITY_ATTACK, 1.0));
        EntityDeathEvent event = victim instanceof Player player
                ? new PlayerDeathEvent(player, new ArrayList<>(), 0, player.getName() + " was slain by " + killer.getName())
                : new EntityDeathEvent(victim, new ArrayList<>());
        server.getPluginManager().callEvent(event);
        Host.out("kill " + killer.getName() + " -> " + name(victim));
    }
}
