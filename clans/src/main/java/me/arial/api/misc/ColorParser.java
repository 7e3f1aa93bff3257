package me.arial.api.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * Turns '&' colour codes into the '§' codes the client reads. A hex colour written as &#rrggbb
 * becomes §x§r§r§g§g§b§b, the same form the main menu uses for its RGB label.
 */
public class ColorParser {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([0-9a-fA-F]{6})");

    /**
     * Null stays null. Text that is already parsed comes back unchanged, so parsing twice is
     * harmless.
     */
    public static String parse(String text) {
        if (text == null) return null;

        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : matcher.group(1).toLowerCase().toCharArray()) {
                hex.append('§').append(c);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(result);

        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }
}
