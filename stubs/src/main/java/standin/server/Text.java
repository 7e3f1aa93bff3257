// Stand-in Paper server (not the real server): how the stand-in server writes messages, components, items and
// errors as console output lines.
package standin.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class Text {

    private Text() {}

    /** Hex runs (§x§r§r§g§g§b§b) first, then single colour and format codes. */
    private static final Pattern COLOUR = Pattern.compile("(?i)§x(§[0-9a-f]){6}|§[0-9a-fk-orx]");

    static String strip(String text) {
        return text == null ? null : COLOUR.matcher(text).replaceAll("");
    }

    /** Prints each line of a message as "[NAME] line", colours stripped. */
    static void message(String name, String text) {
        for (String line : String.valueOf(text).split("\n", -1))
            Host.out("[" + name + "] " + strip(line));
    }

    /** Plain text of the component, then " {click: value}" / " {hover: text}" for each event in its tree. */
    static String component(Component component) {
        StringBuilder line = new StringBuilder(strip(PlainTextComponentSerializer.plainText().serialize(component)));
        events(component, line);
        return line.toString();
    }

    private static void events(Component component, StringBuilder line) {
        ClickEvent click = component.clickEvent();
        if (click != null)
            line.append(" {click: ").append(click.value()).append('}');
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null) {
            Object value = hover.value();
            line.append(" {hover: ")
                    .append(value instanceof Component text ? strip(PlainTextComponentSerializer.plainText().serialize(text)) : value)
                    .append('}');
        }
        for (Component child : component.children())
            events(child, line);
    }

    /** MATERIAL xN "name" | lore | lore */
    static String item(ItemStack item) {
        StringBuilder line = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName())
                line.append(" \"").append(strip(meta.getDisplayName())).append('"');
            if (meta.hasLore())
                for (String lore : meta.getLore())
                    line.append(" | ").append(strip(lore));
        }
        return line.toString();
    }

    /** "ERROR what: exception" followed by the stack trace, one output line each. */
    static void error(String what, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String[] lines = trace.toString().split("\\R");
        synchronized (Host.class) {
            Host.out("ERROR " + what + ": " + error);
            for (int i = 1; i < lines.length; i++)
                Host.out(lines[i]);
        }
    }

    /** Splits a console line on blanks. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        for (String word : line.trim().split("\\s+"))
            if (!word.isEmpty())
                words.add(word);
        return words;
    }
}
