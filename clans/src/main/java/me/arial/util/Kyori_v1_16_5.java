package me.arial.util;

import net.kyori.adventure.text.minimessage.MiniMessage;

public class Kyori_v1_16_5 {
    /**
     * Returns the shared instance through the static miniMessage() accessor rather than a builder.
     */
    public static MiniMessage miniMessage() {
        return MiniMessage.miniMessage();
    }
}
