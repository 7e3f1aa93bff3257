// Stand-in for PlaceholderAPI (not the real PlaceholderAPI): an expansion answers placeholders %IDENTIFIER_PARAMS%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers the expansion with the enabled PlaceholderAPI plug-in; false when there is none. */
    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        if (plugin == null)
            return false;
        plugin.getExpansions().put(getIdentifier(), this);
        return true;
    }
}
