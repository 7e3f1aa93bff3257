// Stand-in only: hooks shared by the stand-in Paper server and the stand-in plug-ins (Vault,
// PlayerPoints, ProtocolLib, WorldGuard, PlaceholderAPI). Not part of any real API.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public final class Host {

    private Host() {}

    /** Where output lines go; the server sets it (stdout for the command line, a list in tests). */
    private static volatile Consumer<String> sink = System.out::println;

    /** Extra console verbs ("money", "points", "region", "papi"): arguments after the verb, returns nothing and prints through out(). */
    private static final Map<String, Consumer<String[]>> commands = new ConcurrentHashMap<>();

    /** Set by the ProtocolLib stand-in: sends the receiver an equipment packet for what the wearer has on. */
    private static volatile BiConsumer<Player, Player> equipmentSender;

    public static void setSink(Consumer<String> out) { sink = out; }

    public static synchronized void out(String line) { sink.accept(line); }

    public static void addConsoleCommand(String verb, Consumer<String[]> handler) { commands.put(verb, handler); }

    public static Consumer<String[]> consoleCommand(String verb) { return commands.get(verb); }

    public static void clearConsoleCommands() { commands.clear(); equipmentSender = null; }

    public static void setEquipmentSender(BiConsumer<Player, Player> sender) { equipmentSender = sender; }

    /** Called by the server when the receiver should (again) see the wearer's equipment. */
    public static void sendEquipment(Player receiver, Player wearer) {
        BiConsumer<Player, Player> sender = equipmentSender;
        if (sender != null)
            sender.accept(receiver, wearer);
    }
}
