// Stand-in for the Paper server API (org.bukkit.util): prefix matching for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {}

    /** Adds to collection every original that starts with token (ignoring case); returns collection. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
            T collection) {
        if (token == null)
            throw new IllegalArgumentException("Search token cannot be null");
        if (collection == null)
            throw new IllegalArgumentException("Collection cannot be null");
        if (originals == null)
            throw new IllegalArgumentException("Originals cannot be null");
        for (String string : originals)
            if (startsWithIgnoreCase(string, token))
                collection.add(string);
        return collection;
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == null || prefix == null)
            throw new IllegalArgumentException("Cannot check a null string for a match");
        if (string.length() < prefix.length())
            return false;
        return string.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
